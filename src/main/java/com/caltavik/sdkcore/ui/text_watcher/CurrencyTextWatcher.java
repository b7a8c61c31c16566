/*
 * Reformats an edit field as currency on each change by treating every digit typed as cents,
 * writing the formatted amount back and moving the cursor to the end.
 */
package com.caltavik.sdkcore.ui.text_watcher;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class CurrencyTextWatcher implements TextWatcher {

    private final EditText textView;
    private final NumberFormat formatter;
    private boolean isEditing = false;

    public CurrencyTextWatcher(EditText forValue, NumberFormat formatter) {
        this.textView = forValue;
        this.formatter = formatter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable s) {

        // Guard because replacing the text below fires afterTextChanged again on this same
        // watcher.
        if (!isEditing) {
            isEditing = true;
            // Symbols and separators from the formatter are stripped here, so typing 5 after 12.34
            // gives 12345, shown as 123.45; empty input falls to zero.
            String eText = s.toString().replaceAll("\\D", "");
            BigDecimal value;
            try {
                value = new BigDecimal(eText);
            } catch (NumberFormatException ne) {
                value = new BigDecimal(0);
            }
            String master = formatter.format(value.divide(new BigDecimal(100)));
            s.replace(0, s.length(), master);
            textView.setSelection(textView.getText().toString().length());
            isEditing = false;
        }
    }
}
