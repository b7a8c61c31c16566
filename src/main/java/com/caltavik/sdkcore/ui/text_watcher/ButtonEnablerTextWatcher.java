/*
 * Keeps a button enabled only while every watched text view is non-empty, rechecking all of them
 * after any one changes.
 */
package com.caltavik.sdkcore.ui.text_watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.TextView;

public class ButtonEnablerTextWatcher implements TextWatcher{

    private Button button;
    private TextView[] textViews;

    public ButtonEnablerTextWatcher(Button button, TextView... textViews) {
        this.button = button;
        this.textViews = textViews;
        for(TextView text : textViews){
            // Registers itself on each view, so constructing it is enough to start watching; the
            // button state is not set until the first edit.
            text.addTextChangedListener(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

        for(TextView text : this.textViews){
            if(text.getText().length() <= 0){
                button.setEnabled(false);
                return;
            }
        }

        button.setEnabled(true);
    }
}
