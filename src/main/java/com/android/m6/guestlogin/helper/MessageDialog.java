/*
 * Builds a title-less dialog in code: a message TextView above a row of buttons that starts with a
 * single OK button.
 */
package com.android.m6.guestlogin.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vng.mb.sdk.R;

/**
 * A message and an OK button. OK dismisses the dialog unless onOKbtnClick replaces it.
 */
public class MessageDialog extends Dialog {
    /**
     * Protected so that subclasses can add buttons next to OK; MessageDialogConfirm inserts its
     * cancel button at index 0.
     */
    protected final LinearLayout buttons;
    protected final Button okButton;
    private final TextView message;

    public MessageDialog(Context context) {
        // With this constructor, back and an outside tap both close the dialog.
        this(context, true, true);
    }

    public MessageDialog(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelOnTouchOutside);

        message = new TextView(context);
        okButton = new Button(context);
        okButton.setText(R.string.mto_ok);
        // This default is set first; a later onOKbtnClick call overrides dismiss, because a View
        // keeps only one click listener.
        onOKbtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        buttons = new LinearLayout(context);
        buttons.addView(okButton);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(message);
        content.addView(buttons);
        setContentView(content);
    }

    public void setText(String text) {
        message.setText(text);
    }

    public void onOKbtnClick(View.OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }
}
