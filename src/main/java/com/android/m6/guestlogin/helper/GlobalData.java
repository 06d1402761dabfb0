package com.android.m6.guestlogin.helper;

import com.android.m6.guestlogin.listener.IFWebviewListener;

public class GlobalData {
    public static IFWebviewListener mIfWebviewListener = null;

    /**
     * Tells the listener of the last web view page, if any, that the page was closed.
     */
    public static void callback() {
        if (mIfWebviewListener != null) {
            mIfWebviewListener.onClose();
        }
    }
}
