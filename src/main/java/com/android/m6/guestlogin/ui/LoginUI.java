/*
 * Reuses RegisterUI's form, but confirm posts the account and password as a recover request and,
 * on success, overwrites the guest account file with the returned account.
 */
package com.android.m6.guestlogin.ui;

import android.content.Context;

import com.android.m6.guestlogin.listener.M6_GuestLoginListener;
import com.android.m6.guestlogin.listener.M6_RecoverListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.loopj.android.http.RequestParams;

import java.util.Date;

/**
 * RegisterUI's form, asking the login server for the guest account mapped to that account. The
 * guest is stored in the guest account file, so the next guest login continues it.
 */
public class LoginUI extends RegisterUI {
    private static final String ACTION_RECOVER = "Createv2.RecoverAccount";

    private final M6_RecoverListener recoverListener;

    public LoginUI(Context context, boolean cancelable, M6_RecoverListener recoverListener) {
        // No mapping listener is passed, because submit is overridden and reports to
        // recoverListener.
        super(context, cancelable, null);
        this.recoverListener = recoverListener;
    }

    @Override
    protected void submit(String name, String pass) {
        final Context ctx = getContext().getApplicationContext();
        RequestParams params = new RequestParams();
        String unixTime = Long.toString((new Date()).getTime());
        params.put("timestamp", unixTime);
        // Only the timestamp and the account name are signed; the password is sent but not signed.
        params.put("sig", MD5Utils.md5(new String[]{unixTime, name}));
        params.put("account", name);
        params.put("password", pass);
        params.put("do", ACTION_RECOVER);
        M6_HTTPModel.requestAccount(ctx, params, new M6_GuestLoginListener() {
            @Override
            public void onResult(String userID, String userName, String sessionID, int map) {
                // Encoded the way RegisterUI.submit decodes it, by adding 100 to each char; a
                // later mapping then needs this text to split into three dash-separated parts.
                char[] charArr = (userID + "-" + sessionID).toCharArray();
                for (int i = 0; i < charArr.length; i++) {
                    charArr[i] += 100;
                }
                // Replaces any existing guest file, so the next guest login continues this
                // account, which recoverAfterReinstallGivesMappedGuestBack checks.
                ShareReference.writeFile(ctx, new String(charArr));
                recoverListener.onResult(userID.split("-")[0], userName, sessionID, map);
            }

            @Override
            public void onError(String code, String message) {
                recoverListener.onError(code, message);
            }
        });
    }
}
