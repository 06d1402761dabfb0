/*
 * Sends form posts to the login server through one shared asynchronous client and turns the JSON
 * answer into either an account or an error for an M6_GuestLoginListener.
 */
package com.android.m6.guestlogin.model;

import android.content.Context;

import com.android.m6.guestlogin.helper.Constants;
import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_HTTPListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class M6_HTTPModel {
    /**
     * One client instance is shared by every post.
     */
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void doPost(String url, RequestParams params, M6_HTTPListener listener) {
        client.post(url, params, listener);
    }

    /**
     * Posts params to the login server, whose answer carries an account as a guest login's does:
     * returnCode 1 gives data's userID, userName, sessionID and map to onResult; another
     * returnCode gives it and message to onError.
     */
    public static void requestAccount(final Context ctx, RequestParams params,
                                      final M6_GuestLoginListener listener) {
        doPost(Constants.getURL(ctx), params, new M6_HTTPListener() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                try {
                    JSONObject localJson = new JSONObject(new String(response));
                    // A returnCode that is not a number throws NumberFormatException and ends in
                    // the data error branch, as does a body that is not JSON, such as the test's
                    // "oops".
                    if (Integer.parseInt(localJson.getString("returnCode")) != 1) {
                        listener.onError(localJson.getString("returnCode"), localJson.getString("message"));
                        return;
                    }
                    JSONObject data = new JSONObject(localJson.getString("data"));
                    // map falls back to 1 when the answer has none.
                    listener.onResult(data.getString("userID"), data.getString("userName"),
                            data.getString("sessionID"), data.optInt("map", 1));
                } catch (JSONException | NumberFormatException e) {
                    // -3 marks an answer that could not be read: bad JSON, a missing field or a
                    // non-numeric returnCode.
                    listener.onError("-3", ctx.getString(R.string.mto_data_error));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // The HTTP status code becomes the error code, paired with a fixed network
                // message.
                listener.onError(Integer.toString(statusCode), ctx.getString(R.string.mto_network_error));
            }
        });
    }
}
