package com.android.m6.guestlogin;

import android.app.Application;

import com.zing.zalo.zalosdk.oauth.ZaloSDK;

public class MTOApplication {
    /**
     * Readies the outside SDKs for the application.
     */
    public static void wrap(Application application) {
        ZaloSDK.Instance.initialize(application);
    }
}
