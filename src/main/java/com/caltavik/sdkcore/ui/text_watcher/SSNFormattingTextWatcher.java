/*
 * Formats digits typed into a field as an SSN such as 123-45-6789, keeping at most nine digits and
 * rewriting the text after each change.
 */
package com.caltavik.sdkcore.ui.text_watcher;

import android.text.Editable;
import android.text.TextWatcher;

public class SSNFormattingTextWatcher implements TextWatcher {

    boolean isEditing;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (!isEditing) {
            isEditing = true;

            String original = s.toString();
            String digitsOnly = original.replaceAll("[\\D]", "");
            boolean firstDash = false, secondDash = false;

            if (digitsOnly.length() > 9) {
                digitsOnly = digitsOnly.substring(0, 9);
            }

            // Notes whether the old text had dashes at positions 3 and 6; the second is only
            // checked when the first is present.
            if(original.length() > 3){
                if(original.charAt(3) == '-'){
                    firstDash = true;
                    if(original.length() > 6){
                        if (original.charAt(6) == '-'){
                            secondDash = true;
                        }
                    }
                }
            }

            StringBuilder ssnBuilder = new StringBuilder(digitsOnly);

            // Keeps a trailing dash the user already has after three or five digits, so deleting
            // that dash is not undone.
            if((digitsOnly.length() == 3 && firstDash) || (digitsOnly.length() == 5 && secondDash)){
                ssnBuilder.append("-");
            }

            // Inserting at 3 then 6 turns 123456789 into 123-456789, then 123-45-6789.
            if (digitsOnly.length() > 3) {
                ssnBuilder.insert(3, "-");
                if (digitsOnly.length() > 5) {
                    ssnBuilder.insert(6, "-");
                }
            }

            digitsOnly = ssnBuilder.toString();

            s.clear();
            s.append(digitsOnly);

            isEditing = false;

        }


    }
}
