package com.android.m6.guestlogin.utils;

import android.webkit.WebChromeClient;

/**
 * The page's JavaScript dialogs get the platform's handling.
 */
public class JsWebChromeClient extends WebChromeClient {
}
