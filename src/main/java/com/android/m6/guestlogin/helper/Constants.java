/*
 * Holds fixed log tags and storage keys, and reads the server URL and the game, Zalo and payment
 * settings from string and integer resources of the Context it is given.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;

import com.vng.mb.sdk.R;

/**
 * Log tags, storage keys and the SDK settings (res/values/settings.xml).
 */
public class Constants {
    public static final String VNG_LOGTAG = "VNG_LOGTAG";
    public static final String VNG_LOG = "VNG_LOG";
    public static final String VNG_DEBUG_PAYMENT = "VNG_DEBUG_PAYMENT";
    public static final String OS_NAME = "android";

    public static final String GAME_VERSION = "GAME_VERSION";
    /**
     * SharedPreferences key for the channel of the last successful login; M6_LoginManager reads it
     * for AUTO_LOGIN, and Logout removes it.
     */
    public static final String LOGIN_CHANNEL = "LOGIN_CHANNEL";

    /**
     * The login server address that every M6_HTTPModel.requestAccount post goes to.
     */
    public static String getURL(Context ctx) {
        return ctx.getString(R.string.login_url);
    }

    public static String WALLET_BALANCE(Context ctx) {
        return ctx.getString(R.string.wallet_balance_url);
    }

    public static String WALLET_MEMCACHE(Context ctx) {
        return ctx.getString(R.string.wallet_memcache_url);
    }

    public static String GAMEID(Context ctx) {
        return ctx.getString(R.string.game_id);
    }

    public static String ZALO_APP_ID(Context ctx) {
        return ctx.getString(R.string.zalo_app_id);
    }

    public static int PAYMENT_APP_ID(Context ctx) {
        return ctx.getResources().getInteger(R.integer.payment_app_id);
    }

    public static String SECRETKEY_PAYMENT(Context ctx) {
        return ctx.getString(R.string.secretkey_payment);
    }

    public static String PRIVATE_KEY_1(Context ctx) {
        return ctx.getString(R.string.private_key_1);
    }
}
