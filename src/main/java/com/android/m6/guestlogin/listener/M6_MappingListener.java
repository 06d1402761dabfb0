/*
 * Receives RegisterUI's mapping outcome: the account, or a code and message.
 */
package com.android.m6.guestlogin.listener;

public interface M6_MappingListener extends M6_GuestLoginListener {
}
