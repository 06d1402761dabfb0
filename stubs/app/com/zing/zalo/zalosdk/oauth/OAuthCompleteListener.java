// Stand-in for the Zalo sign-in SDK: base listener for sign-in results (does nothing itself).
package com.zing.zalo.zalosdk.oauth;

import android.util.Log;

public class OAuthCompleteListener {
    public void onAuthenError(int errorCode, String message) {
        Log.d("ZaloSDK", "onAuthenError " + errorCode + " " + message);
    }

    public void onGetOAuthComplete(long uId, String oauthCode, String channel) {
    }
}
