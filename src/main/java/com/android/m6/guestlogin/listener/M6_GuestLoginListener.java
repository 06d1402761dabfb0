/*
 * Outcome of an account request: the account on success, otherwise a code and message.
 */
package com.android.m6.guestlogin.listener;

public interface M6_GuestLoginListener {
    void onResult(String userID, String userName, String sessionID, int map);

    void onError(String code, String message);
}
