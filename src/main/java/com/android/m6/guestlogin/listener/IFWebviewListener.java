/*
 * Called back when a web view page closes, through GlobalData.callback.
 */
package com.android.m6.guestlogin.listener;

public interface IFWebviewListener {
    void onClose();
}
