/*
 * Gives the default locale's language code, sent as lang in the Zalo login.
 */
package com.android.m6.guestlogin.utils;

import java.util.Locale;

public class Utilities {
    public static String getcurrentLang() {
        return Locale.getDefault().getLanguage();
    }
}
