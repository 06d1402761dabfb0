/*
 * Runs the game's sign-in. A dialog offers guest or Zalo, and each path ends in loginSucceeded,
 * which records the channel and the support values in SharedPreferences and reports to the
 * registered OnLoginListener. Guest login goes through M6_GuestLogin. Zalo login first places a
 * callback in the static M6_LoginRequest.zalologinlistener, then starts M6_ZaloLoginActivity, then
 * trades the Zalo uid and oauth code for an account with M6_HTTPModel.requestAccount. The single
 * instance holds the listener, so registerLoginListener must run before login; AUTO_LOGIN reads
 * the stored channel to skip the dialog, and Logout clears it.
 */
package com.android.m6.guestlogin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.helper.ELoginOption;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_InitializeCompletely;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.utils.FileUtils;
import com.android.m6.guestlogin.utils.Utilities;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;
import com.zing.zalo.zalosdk.core.exception.InitializedException;
import com.zing.zalo.zalosdk.oauth.ZaloSDK;

import java.util.Date;

import vn.com.quadeno.corelogin.data.M6_LoginRequest;

/**
 * The game's login: the choice between guest play and Zalo, the repeat of the last login, and
 * logout. Results go to the registered OnLoginListener.
 */
public class M6_LoginManager {

    public interface OnLoginListener {
        /**
         * Token carries the sessionID a second time, and countryCode, Token_expirationtime and
         * GG_Authcode arrive as empty strings; socialID is the Zalo uid, empty for guests.
         */
        void onLoginSuccessful(String userID, String userName, String sessionID, String LoginType,
                               String countryCode, String Token, String Token_expirationtime,
                               String GG_Authcode, String socialID);

        /**
         * error is the request's code parsed as an int, for example -9 for a server returnCode of
         * "-9" or -3 for an answer that could not be read.
         */
        void onLoginFailed(int error, String message);

        /**
         * Called when the choice dialog is cancelled or when the Zalo login ends without success.
         */
        void onLoginCanceled();
    }

    public interface M6_LogoutListener {
        void onComplete();
    }

    private static final String CHANNEL_GUEST = "guest";
    private static final String CHANNEL_ZALO = "zalo";
    private static final String ACTION_LOGIN_ZALO = "Createv2.LoginZalo";
    /**
     * Key suffixes under FileUtils.SUPPORT, filled by index by loginSucceeded from userID,
     * sessionID, channel and channel.
     */
    private static final String[] SUPPORT_KEYS = {"userId", "token", "accType", "channel"};

    private static M6_LoginManager instance = null;
    private OnLoginListener loginListener;

    /**
     * Created on the first call and reused afterwards, so the registered listener stays in place
     * between logins.
     */
    public static M6_LoginManager getInstance() {
        if (instance == null) {
            instance = new M6_LoginManager();
        }
        return instance;
    }

    /**
     * Calls listener.onCompleted on the calling thread as soon as M6_GuestLogin.init returns.
     */
    public static void init(Activity activity, int env, M6_InitializeCompletely listener) {
        M6_GuestLogin.init(activity, env);
        listener.onCompleted();
    }

    public void registerLoginListener(OnLoginListener listener) {
        loginListener = listener;
    }

    /**
     * AUTO_LOGIN repeats the last login's channel; with no last login it shows the choice.
     */
    public void login(Activity activity, ELoginOption option) {
        // This is null when no login has succeeded since install or since the last Logout, which
        // sends AUTO_LOGIN to the dialog.
        String channel = FileUtils.getSes(activity, Constants.LOGIN_CHANNEL);
        if (option == ELoginOption.AUTO_LOGIN && CHANNEL_GUEST.equals(channel)) {
            guestLogin(activity);
        } else if (option == ELoginOption.AUTO_LOGIN && CHANNEL_ZALO.equals(channel)) {
            zaloLogin(activity);
        } else {
            // Any other option, and AUTO_LOGIN with no stored channel or an unknown one, falls
            // through to the choice dialog.
            login(activity);
        }
    }

    public void login(final Activity activity) {
        // Positive is guest and negative is Zalo; cancelling the dialog, for example with back,
        // reports onLoginCanceled.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.mto_login_title)
                .setPositiveButton(R.string.mto_login_guest, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        guestLogin(activity);
                    }
                })
                .setNegativeButton(R.string.mto_login_zalo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        zaloLogin(activity);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        loginListener.onLoginCanceled();
                    }
                })
                .show();
    }

    private void guestLogin(final Activity activity) {
        M6_GuestLogin.requestLogin(CHANNEL_GUEST, new M6_GuestLoginListener() {
            @Override
            public void onResult(String userID, String userName, String sessionID, int map) {
                // Guests have no social id, so socialID is passed as an empty string.
                loginSucceeded(activity, CHANNEL_GUEST, userID, userName, sessionID, "");
            }

            @Override
            public void onError(String code, String message) {
                // The codes from these requests are numeric text, so parseInt yields the int that
                // the listener takes.
                loginListener.onLoginFailed(Integer.parseInt(code), message);
            }
        });
    }

    private void zaloLogin(final Activity activity) {
        // Set before the activity starts so that the Zalo activity reports to this callback; each
        // later Zalo login replaces it.
        M6_LoginRequest.zalologinlistener = new M6_LoginRequest.ZaloLoginListener() {
            @Override
            public void onZaloLoginSuccessful(final String uid, String oauthCode) {
                RequestParams params = new RequestParams();
                // Milliseconds since the epoch from Date.getTime, sent as timestamp and included
                // in the signature.
                String unixTime = Long.toString((new Date()).getTime());
                params.put("timestamp", unixTime);
                // The MD5 of timestamp, uid and oauthCode, concatenated with no separator.
                params.put("sig", MD5Utils.md5(new String[]{unixTime, uid, oauthCode}));
                params.put("zaloID", uid);
                params.put("oauthCode", oauthCode);
                params.put("type", CHANNEL_ZALO);
                params.put("lang", Utilities.getcurrentLang());
                params.put("do", ACTION_LOGIN_ZALO);
                M6_HTTPModel.requestAccount(activity, params, new M6_GuestLoginListener() {
                    @Override
                    public void onResult(String userID, String userName, String sessionID, int map) {
                        // The Zalo uid becomes socialID; for uid 123456 the test records "ok
                        // 123456".
                        loginSucceeded(activity, CHANNEL_ZALO, userID, userName, sessionID, uid);
                    }

                    @Override
                    public void onError(String code, String message) {
                        loginListener.onLoginFailed(Integer.parseInt(code), message);
                    }
                });
            }

            @Override
            public void onCancel() {
                loginListener.onLoginCanceled();
            }
        };
        activity.startActivity(new Intent(activity, M6_ZaloLoginActivity.class).putExtra("isLogin", true));
    }

    private void loginSucceeded(Activity activity, String channel, String userID, String userName,
                                String sessionID, String socialID) {
        // Stored first, so that the next AUTO_LOGIN repeats this channel.
        FileUtils.storeSes(activity, channel, Constants.LOGIN_CHANNEL);
        // Pairs with SUPPORT_KEYS: userId gets userID, token gets sessionID, and accType and
        // channel both get the channel.
        String[] support = {userID, sessionID, channel, channel};
        for (int i = 0; i < SUPPORT_KEYS.length; i++) {
            FileUtils.storeSes(activity, support[i], FileUtils.SUPPORT + SUPPORT_KEYS[i]);
        }
        loginListener.onLoginSuccessful(userID, userName, sessionID, channel, "", sessionID, "", "", socialID);
    }

    /**
     * Forgets the stored login (the guest account file stays) and Zalo's session.
     */
    public void Logout(Activity activity, M6_LogoutListener listener) {
        // Storing null removes the key, so the next AUTO_LOGIN shows the choice again.
        FileUtils.storeSes(activity, null, Constants.LOGIN_CHANNEL);
        for (String key : SUPPORT_KEYS) {
            FileUtils.storeSes(activity, null, FileUtils.SUPPORT + key);
        }
        // An InitializedException from Zalo is only printed; the listener is still called.
        try {
            ZaloSDK.Instance.unauthenticate();
        } catch (InitializedException e) {
            e.printStackTrace();
        }
        listener.onComplete();
    }
}
