// Stand-in for the Zalo sign-in SDK entry point: starts the login screen by intent and
// passes its answer from onActivityResult to the kept listener.
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.zing.zalo.devicetrackingsdk.AppUserDataCallback;
import com.zing.zalo.zalosdk.core.exception.InitializedException;

public enum ZaloSDK {
    Instance;

    public static final int REQUEST_CODE = 64725;
    public static final String ACTION_LOGIN = "com.zing.zalo.intent.action.LOGIN";

    private Application app;
    private OAuthCompleteListener listener;

    public void initialize(Application application) {
        app = application;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }

    public void submitAppUserData(String uid, String loginChannel, String phone, String extInfo,
            AppUserDataCallback callback) {
        callback.onResult(0, "");
    }

    public void authenticate(Activity activity, LoginVia via, OAuthCompleteListener listener) {
        if (app == null) {
            throw new IllegalStateException("ZaloSDK not initialized");
        }
        this.listener = listener;
        activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
    }

    public void authenticate(Activity activity, OAuthCompleteListener listener) {
        authenticate(activity, LoginVia.APP_OR_WEB, listener);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        OAuthCompleteListener l = listener;
        if (requestCode != REQUEST_CODE || l == null) {
            return false;
        }
        int error = data.getIntExtra("error", 0);
        if (error != 0) {
            l.onAuthenError(error, data.getStringExtra("message"));
        } else {
            l.onGetOAuthComplete(data.getLongExtra("uid", 0), data.getStringExtra("code"),
                    data.getStringExtra("channel"));
        }
        return true;
    }

    public void unauthenticate() throws InitializedException {
        if (app == null) {
            throw new InitializedException("ZaloSDK not initialized");
        }
    }
}
