/*
 * Shows an account and password form. On confirm it decodes the guest account file read through
 * ShareReference into userID and sessionID, and posts them with the account to the login server
 * through M6_HTTPModel.requestAccount. LoginUI reuses the form and overrides submit to recover an
 * account instead. The M6_MappingListener gets the result, with the userID cut at its first dash.
 */
package com.android.m6.guestlogin.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.m6.guestlogin.helper.MessageDialog;
import com.android.m6.guestlogin.listener.M6_MappingListener;
import com.android.m6.guestlogin.model.M6_HTTPModel;
import com.android.m6.guestlogin.model.MD5Utils;
import com.android.m6.guestlogin.utils.ShareReference;
import com.loopj.android.http.RequestParams;
import com.vng.mb.sdk.R;

import java.util.Date;

/**
 * Account and password form that maps the stored guest account to that account on the login
 * server. An empty field shows a message and sends nothing.
 */
public class RegisterUI extends Dialog {
    private static final String ACTION_MAPPING = "Createv2.MappingAccount";

    private final M6_MappingListener mappingListener;
    private final EditText account;
    private final EditText password;

    public RegisterUI(Activity activity, boolean cancelable, M6_MappingListener mappingListener) {
        // The cast selects the protected Context constructor; without it, this call would name the
        // constructor it sits in.
        this((Context) activity, cancelable, mappingListener);
    }

    protected RegisterUI(Context context, boolean cancelable, M6_MappingListener mappingListener) {
        super(context);
        this.mappingListener = mappingListener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);

        account = new EditText(context);
        account.setHint(R.string.mto_account_hint);
        password = new EditText(context);
        password.setHint(R.string.mto_password_hint);
        // The password variation hides the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button confirm = new Button(context);
        confirm.setText(R.string.mto_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = account.getText().toString();
                String pass = password.getText().toString();
                // If either field is empty, the form stays open and a MessageDialog shows
                // mto_account_empty; the test sees the form still showing after OK.
                if (name.isEmpty() || pass.isEmpty()) {
                    MessageDialog dialog = new MessageDialog(getContext());
                    dialog.setText(getContext().getString(R.string.mto_account_empty));
                    dialog.show();
                    return;
                }
                // The form is dismissed before submit, so it is gone whether or not the request
                // succeeds.
                dismiss();
                submit(name, pass);
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(account);
        content.addView(password);
        content.addView(confirm);
        setContentView(content);
    }

    protected void submit(String name, String pass) {
        Context ctx = getContext().getApplicationContext();
        String stored = ShareReference.readFile(ctx);
        // the guest account file: userID-sessionID, shifted by 100 per character
        char[] chars = stored == null ? new char[0] : stored.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] -= 100;
        }
        // The userID holds one dash itself, so a valid file splits into three parts:
        // "123456-abc-s1" gives "123456", "abc" and "s1".
        String[] accountParts = new String(chars).split("-");
        // Two parts, as with "123456-abc" in the test, or more than three, as when the sessionID
        // holds a dash, end here with -4 and no request is sent.
        if (accountParts.length != 3) {
            mappingListener.onError("-4", "Data changed");
            return;
        }
        RequestParams params = new RequestParams();
        String unixTime = Long.toString((new Date()).getTime());
        params.put("timestamp", unixTime);
        // Signed over the timestamp, the rejoined userID and the account name, concatenated.
        params.put("sig", MD5Utils.md5(new String[]{unixTime, accountParts[0] + "-" + accountParts[1], name}));
        params.put("userID", accountParts[0] + "-" + accountParts[1]);
        params.put("sessionID", accountParts[2]);
        params.put("account", name);
        params.put("password", pass);
        params.put("do", ACTION_MAPPING);
        M6_HTTPModel.requestAccount(ctx, params, new M6_MappingListener() {
            @Override
            public void onResult(String userID, String userName, String sessionID, int map) {
                // Only the part before the first dash is reported, so "123456-abc" becomes
                // "123456".
                mappingListener.onResult(userID.split("-")[0], userName, sessionID, map);
            }

            @Override
            public void onError(String code, String message) {
                mappingListener.onError(code, message);
            }
        });
    }
}
