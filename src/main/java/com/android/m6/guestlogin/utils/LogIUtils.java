package com.android.m6.guestlogin.utils;

import android.content.Context;
import android.util.Log;

import com.android.m6.guestlogin.helper.Constants;

public class LogIUtils {

    /**
     * A named value of the settings file, "" when there is none.
     */
    public static String retrieveKey(Context ctx, String name) {
        int id = ctx.getResources().getIdentifier(name, "string", ctx.getPackageName());
        return id == 0 ? "" : ctx.getString(id);
    }

    // The two events below feed an ad-attribution service that is not part of this build: they
    // are only logged.
    public static void SendAFLogTracking(Context ctx, String revenue, String channel, String itemId, String currency) {
        Log.i(Constants.VNG_LOG, "purchase revenue=" + revenue + " channel=" + channel + " item=" + itemId + " currency=" + currency);
    }

    public static void sendLog(String userID, String loginType, Context ctx, boolean isNewUser) {
        Log.i(Constants.VNG_LOG, "login userID=" + userID + " type=" + loginType + " new=" + isNewUser);
    }
}
