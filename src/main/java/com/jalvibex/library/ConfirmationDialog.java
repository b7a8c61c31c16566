/*
 * AlertDialog with OK and Cancel buttons by default, both routed to onButton, which reports the
 * press to the listener. Replacing a button's text registers onButton again, so the listener keeps
 * hearing that button.
 */
package com.jalvibex.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with two buttons; the listener hears which one was pressed.
 */
public class ConfirmationDialog extends AlertDialog {
    private UnsupportedSdkListener listener;

    public ConfirmationDialog(Context context) {
        super(context);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this::onButton);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this::onButton);
    }

    public void setListener(UnsupportedSdkListener listener) {
        this.listener = listener;
    }

    public void setTitle(String title) {
        super.setTitle(title);
    }

    public void setMessage(String message) {
        super.setMessage(message);
    }

    public void setPositiveButtonText(String text) {
        setButton(BUTTON_POSITIVE, text, this::onButton);
    }

    public void setNegativeButtonText(String text) {
        setButton(BUTTON_NEGATIVE, text, this::onButton);
    }

    private void onButton(DialogInterface dialog, int which) {
        // Without a listener a click only dismisses the dialog.
        if (listener == null) {
            return;
        }
        if (which == BUTTON_POSITIVE) {
            listener.onPositiveButtonClick();
        } else {
            listener.onNegativeButtonClick();
        }
    }
}
