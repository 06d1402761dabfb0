package com.android.m6.guestlogin.utils;

import android.content.Context;

public class FileUtils {
    /**
     * The support page's values (userId, token, accType, channel) are stored under this prefix by
     * the last login.
     */
    public static final String SUPPORT = "support_";

    public static void storeSes(Context ctx, String value, String key) {
        ShareReference.storeSes(ctx, value, key);
    }

    public static String getSes(Context ctx, String key) {
        return ShareReference.getSes(ctx, key);
    }

    public static String getLastestSupport(Context ctx, String key) {
        String value = getSes(ctx, SUPPORT + key);
        return value == null ? "" : value;
    }
}
