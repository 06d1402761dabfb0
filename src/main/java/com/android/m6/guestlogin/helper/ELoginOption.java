/*
 * Login options; AUTO_LOGIN repeats the last stored login channel.
 */
package com.android.m6.guestlogin.helper;

public enum ELoginOption {
    AUTO_LOGIN
}
