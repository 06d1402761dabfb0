package com.android.m6.guestlogin.listener;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The answer of one M6_HTTPModel request: onSuccess or onFailure, on the caller's looper.
 */
public abstract class M6_HTTPListener extends AsyncHttpResponseHandler {
}
