/*
 * Extends MessageDialog with a cancel button placed before the OK button, which is relabelled as
 * confirm.
 */
package com.android.m6.guestlogin.helper;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.vng.mb.sdk.R;

/**
 * A message with a cancel and a confirm button.
 */
public class MessageDialogConfirm extends MessageDialog {
    private final Button cancelButton;

    public MessageDialogConfirm(Context context, boolean cancelable, boolean cancelOnTouchOutside) {
        super(context, cancelable, cancelOnTouchOutside);
        okButton.setText(R.string.mto_confirm);
        cancelButton = new Button(context);
        cancelButton.setText(R.string.mto_cancel);
        buttons.addView(cancelButton, 0);
    }

    /**
     * Replaces OK's default dismiss, so the confirm listener has to dismiss the dialog itself if
     * it should close; until this is called, cancel has no listener.
     */
    public void clickListener(View.OnClickListener cancel, View.OnClickListener confirm) {
        cancelButton.setOnClickListener(cancel);
        onOKbtnClick(confirm);
    }
}
