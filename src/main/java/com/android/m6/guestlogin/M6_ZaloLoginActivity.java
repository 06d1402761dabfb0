/*
 * Runs a Zalo OAuth login and passes the outcome to whichever static callback is waiting. onCreate
 * reads the "isLogin" and "issocial" extras and starts ZaloSDK authentication with the inner
 * listener; onActivityResult hands results to the SDK, which then calls ZaloLoginListener. In
 * login mode M6_LoginRequest.zalologinlistener is used, or SocialManagement.zalotaskcompleted when
 * it is null; otherwise ZLSocialManagement.zalotaskcompleted is told and cleared after a cancel.
 * Every outcome finishes the activity except -1004, which clears the session and authenticates
 * again.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.utils.SocialManagement;
import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import vn.com.quadeno.corelogin.data.M6_LoginRequest;
import vn.com.quadeno.social.ZLSocialManagement;

public class M6_ZaloLoginActivity extends Activity {
    static boolean active = false;
    private ZaloLoginListener zalolistener;
    private final int CANCEL_REQUEST_ZALOLOGIN = 64725;
    private boolean issocialfeature = true;
    /**
     * Chooses which callbacks receive results; it stays false without extras, which routes
     * everything to ZLSocialManagement.
     */
    private boolean isLogin = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            zalolistener = new ZaloLoginListener();
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Bundle.getBoolean returns false for a missing key, so a bundle without "isLogin"
                // also routes to ZLSocialManagement.
                issocialfeature = getIntent().getExtras().getBoolean("issocial");
                isLogin = getIntent().getExtras().getBoolean("isLogin");
            }
            // The result arrives later on zalolistener; the activity stays open until one of its
            // callbacks finishes it.
            ZaloSDK.Instance.authenticate(M6_ZaloLoginActivity.this,
                    LoginVia.APP_OR_WEB, zalolistener);

        } catch (Exception e) {
            System.out.println("ZaloLogin: " + e.getMessage());
            // A failure to start authentication is reported as "-1001" with the exception message,
            // and the activity closes.
            notifyFailure("-1001", e.getMessage());
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Callback From Zalologin");

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The SDK needs this call to deliver results to zalolistener; the "error" extra is
            // read only for logging, and any exception here, such as from a null Intent, is only
            // logged.
            ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode,
                    data);
            int error = data.getIntExtra("error", 0);
            Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: " + error);
        } catch (Exception e) {
            Log.d(Constants.VNG_LOGTAG, "Zalo -onActivityResult: " + e.getMessage());
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("Destroy");
    }

    /**
     * Tells the caller that Zalo gave no account: a login is cancelled, a social feature's task
     * too.
     */
    private void notifyFailure(String code, String message) {
        // In login mode the primary listener gets only onCancel, so the code and message reach
        // only SocialManagement's onError.
        if (isLogin) {
            if (M6_LoginRequest.zalologinlistener != null) {
                M6_LoginRequest.zalologinlistener.onCancel();
            } else if (SocialManagement.zalotaskcompleted != null) {
                SocialManagement.zalotaskcompleted.onError(code, message);
            }
        } else if (ZLSocialManagement.zalotaskcompleted != null) {
            ZLSocialManagement.zalotaskcompleted.onCancel();
            // Cleared after notifying, so a later outcome does not cancel the same task again.
            ZLSocialManagement.zalotaskcompleted = null;
        }
    }

    class ZaloLoginListener extends OAuthCompleteListener {

        /**
         * Codes -1111, 2 and -1114 are treated as user cancels, routed like notifyFailure but with
         * fixed texts for SocialManagement: "User back" with the code, "Common error" as "-2", and
         * "User reject" as "-1114".
         */
        @Override
        public void onAuthenError(int errorCode, String message) {
            Log.d(Constants.VNG_LOG,
                    "M6_ZaloLoginActivity - onAuthenError: " + errorCode + "- "
                            + message);
            switch (errorCode) {
                case -1111:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {
                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError(errorCode + "", "User back");
                        }
                    } else {
                        if (ZLSocialManagement.zalotaskcompleted != null) {
                            ZLSocialManagement.zalotaskcompleted.onCancel();
                            ZLSocialManagement.zalotaskcompleted = null;
                        }
                    }
                    // -1111 returns here and skips super.onAuthenError; 2 and -1114 break, so they
                    // still reach super and finish again.
                    finish();
                    return;
                case 2:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {
                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError("-2", "Common error");
                        }
                    } else {
                        if (ZLSocialManagement.zalotaskcompleted != null) {
                            ZLSocialManagement.zalotaskcompleted.onCancel();
                            ZLSocialManagement.zalotaskcompleted = null;
                        }
                    }
                    finish();
                    break;
                case -1023:
                    // -1023 replaces the SDK message with a resource string before notifying, then
                    // falls through to super and finish.
                    message = getResources().getString(R.string.mgs_zalo_error1023);
                    notifyFailure(errorCode + "", message);
                    break;
                case -1011:
                    notifyFailure(errorCode + "", message);
                    break;
                case -1004:
                    // drop the current session and authenticate again
                    try {
                        // An InitializedException is only printed; authentication is tried again
                        // anyway, and the return keeps the activity open for that attempt.
                        ZaloSDK.Instance.unauthenticate();
                    } catch (InitializedException e) {
                        e.printStackTrace();
                    }
                    ZaloSDK.Instance.authenticate(M6_ZaloLoginActivity.this, zalolistener);
                    return;
                case -1114:
                    if (isLogin) {
                        if (M6_LoginRequest.zalologinlistener != null) {
                            M6_LoginRequest.zalologinlistener.onCancel();
                        } else if (SocialManagement.zalotaskcompleted != null) {
                            SocialManagement.zalotaskcompleted.onError("-1114", "User reject");
                        }
                    } else {
                        if (ZLSocialManagement.zalotaskcompleted != null) {
                            ZLSocialManagement.zalotaskcompleted.onCancel();
                            ZLSocialManagement.zalotaskcompleted = null;
                        }
                    }
                    finish();
                    break;
                default:
                    // A null or empty message is replaced by the default resource text, so the
                    // dialog and callbacks always get text.
                    if (message == null || message.length() == 0) {
                        message = getResources().getString(R.string.mgs_zalo_errordefault);
                    }
                    try {
                        // The message is shown in a MessageDialog before notifying and finishing;
                        // if the dialog throws, the catch reports "-1001" with the exception
                        // message instead.
                        MessageDialog dialog = new MessageDialog(
                                M6_ZaloLoginActivity.this);
                        dialog.setText(message);
                        dialog.show();
                        notifyFailure(errorCode + "", message);
                        finish();
                    } catch (Exception e) {
                        if (isLogin) {
                            if (M6_LoginRequest.zalologinlistener != null) {
                                M6_LoginRequest.zalologinlistener.onCancel();
                            } else if (SocialManagement.zalotaskcompleted != null) {
                                SocialManagement.zalotaskcompleted.onError("-1001", e.getMessage());
                            } else if (SocialManagement.zalotaskcompleted != null) {
                                SocialManagement.zalotaskcompleted.onError("-1001", e.getMessage());
                            }
                        } else {
                            if (ZLSocialManagement.zalotaskcompleted != null) {
                                ZLSocialManagement.zalotaskcompleted.onCancel();
                                ZLSocialManagement.zalotaskcompleted = null;
                            }
                        }
                        finish();
                    }
                    break;
            }

            // Reached by every code except -1111 and -1004.
            super.onAuthenError(errorCode, message);
            finish();
        }

        /**
         * In login mode uId and oauthCode go to onZaloLoginSuccessful, or to
         * SocialManagement.onComplete with empty strings as the second and fourth arguments;
         * otherwise ZLSocialManagement gets the numeric uId. Callback exceptions are only printed,
         * and finish always runs.
         */
        @Override
        public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
            System.out.println("Login Zalo succesfully!");
            try {

                if (isLogin) {
                    if (M6_LoginRequest.zalologinlistener != null) {
                        M6_LoginRequest.zalologinlistener.onZaloLoginSuccessful(uId + "", oauthCode);
                    } else if (SocialManagement.zalotaskcompleted != null) {
                        SocialManagement.zalotaskcompleted.onComplete(uId + "", "", oauthCode, "");
                    }
                } else {
                    if (ZLSocialManagement.zalotaskcompleted != null) {
                        ZLSocialManagement.zalotaskcompleted.onComplete(uId, oauthCode);
                    }
                }
            } catch (Exception ex) {
                System.out.println("Error in zalo login: " + ex.getMessage());
            }
            finish();
        }
    }
}
