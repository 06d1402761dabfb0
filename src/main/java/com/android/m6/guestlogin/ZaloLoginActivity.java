/*
 * Runs a Zalo OAuth login and reports the outcome only to AbstractFeatures.zalotaskcompleted,
 * passing error codes as ints. onCreate starts ZaloSDK authentication without reading extras;
 * onActivityResult hands results to the SDK, which calls ZaloLoginListener. Every outcome notifies
 * the callback and finishes the activity, except -1004, which clears the session, authenticates
 * again and stays open.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;
import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.oauth.LoginVia;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import vn.com.quadeno.corebusinesslogic.social.AbstractFeatures;

public class ZaloLoginActivity extends Activity {
    private ZaloLoginListener zalolistener;
    static boolean active = false;
    private final int CANCEL_REQUEST_ZALOLOGIN = 64725;
    private boolean issocialfeature = true;
    private boolean isLogin = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            zalolistener = new ZaloLoginListener();
            ZaloSDK.Instance.authenticate(ZaloLoginActivity.this, LoginVia.APP_OR_WEB, zalolistener);
        } catch (Exception e) {
            System.out.println("ZaloLogin: " + e.getMessage());
            // A start-up failure is reported as -1001 only when a callback is registered; the
            // activity closes either way.
            if (AbstractFeatures.zalotaskcompleted != null) {
                AbstractFeatures.zalotaskcompleted.onError(-1001, e.getMessage());
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        System.out.println("Callback From Zalologin");

        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The SDK needs this call to deliver results to zalolistener; reading the "error"
            // extra is for logging only, and any exception is only logged.
            ZaloSDK.Instance.onActivityResult(this, requestCode, resultCode, data);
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

    class ZaloLoginListener extends OAuthCompleteListener {

        @Override
        public void onAuthenError(int errorCode, String message) {
            Log.d(Constants.VNG_LOG, "AuthenError in Zalo Login: " + errorCode + " : " + message);

            // Codes -1111, -1114, 2 and -1011 are reported as onCancel; -1023 and every unlisted
            // code go to onError with the int code.
            switch (errorCode) {
                case -1111:
                    AbstractFeatures.zalotaskcompleted.onCancel();
                    finish();
                    // -1111 returns here and skips super.onAuthenError, while the other handled
                    // codes break and reach it.
                    return;
                case -1114:
                    AbstractFeatures.zalotaskcompleted.onCancel();
                    finish();
                    break;
                case 2:
                    AbstractFeatures.zalotaskcompleted.onCancel();
                    finish();
                    break;
                case -1023:
                    // -1023 replaces the SDK message with a resource string before reporting it.
                    message = getResources().getString(R.string.mgs_zalo_error1023);
                    AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                    break;
                case -1011:
                    AbstractFeatures.zalotaskcompleted.onCancel();
                    break;
                case -1004:
                    // drop the current session and authenticate again
                    try {
                        // An InitializedException is only printed; authentication is tried again
                        // anyway, and the return keeps the activity open.
                        ZaloSDK.Instance.unauthenticate();
                    } catch (InitializedException e) {
                        e.printStackTrace();
                    }
                    ZaloSDK.Instance.authenticate(ZaloLoginActivity.this, zalolistener);
                    return;
                default:
                    // The SDK message is used when it is non-empty; otherwise the default resource
                    // text is sent.
                    if (message != null && message.length() != 0) {
                        AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                        break;
                    }
                    message = getResources().getString(R.string.mgs_zalo_errordefault);
                    AbstractFeatures.zalotaskcompleted.onError(errorCode, message);
                    break;
            }

            // Reached by every code except -1111 and -1004.
            super.onAuthenError(errorCode, message);
            finish();
        }

        /**
         * The numeric uId and oauthCode go to the callback when one is registered; callback
         * exceptions are only printed, and finish always runs.
         */
        @Override
        public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
            System.out.println("Login Zalo succesfully!");
            try {
                if (AbstractFeatures.zalotaskcompleted != null) {
                    AbstractFeatures.zalotaskcompleted.onComplete(uId, oauthCode);
                }
            } catch (Exception ex) {
                System.out.println("Error in zalo login: " + ex.getMessage());
            }
            finish();
        }
    }
}
