/*
 * Formats typed digits as a US phone number of the form (555) 123-4567, capped at ten digits,
 * rewriting the whole text after each change.
 */
package com.caltavik.sdkcore.ui.text_watcher;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberFormattingTextWatcherUS implements TextWatcher {
    private boolean isEditing = false;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public synchronized void afterTextChanged(Editable s) {

        if (!isEditing) {
            // Set before rewriting, since clear and append re-enter afterTextChanged.
            isEditing = true;

            String original = s.toString();
            String digitsBuilder = original.replaceAll("[\\D]", "");

            Pattern pattern = Pattern.compile("[2-9]");
            Matcher matcher = pattern.matcher(digitsBuilder);

            String digits;
            // Zeros and ones before the first digit from 2 to 9 are removed, so 15551234 becomes
            // 5551234; with no such digit every 0 and 1 goes.
            if (matcher.find()) {
                digits = digitsBuilder.substring(0, matcher.start());
                digits = digits.replaceAll("[01]", "") + digitsBuilder.substring(matcher.start(), digitsBuilder.length());
            } else {
                digits = digitsBuilder.replaceAll("[01]", "");
            }

            if (digits.length() > 10) {
                digits = digits.substring(0, 10);
            }

            StringBuilder builder = new StringBuilder(digits);

            // Seven or more digits: 5551234567 becomes (555) 123-4567, with the inserts at 4 and 9
            // counted after the earlier ones.
            if (digits.length() > 6) {
                builder.insert(0, "(");
                builder.insert(4, ") ");
                builder.insert(9, "-");
            } else if (digits.length() == 6) {
                builder.insert(0, "(");
                builder.insert(4, ") ");
                // A trailing dash or closing parenthesis is kept only if the previous text already
                // had it at that spot, so backspace can remove a separator instead of it being
                // re-added.
                if (original.length() > 9) {
                    if (original.charAt(9) == '-') {
                        builder.append("-");
                    }
                }
            } else if (digits.length() > 3) {
                builder.insert(0, "(");
                builder.insert(4, ") ");
            } else if (digits.length() == 3) {
                builder.insert(0, "(");
                if (original.length() > 5 && original.charAt(5) == ' ') {
                    builder.append(") ");
                } else if (original.length() > 4 && original.charAt(4) == ')') {
                    builder.append(")");
                }
            } else if (digits.length() > 0) {
                builder.insert(0, "(");
            } else if (digits.length() == 0) {
                if (original.length() > 0) {
                    if (original.charAt(0) == '(')
                        builder.append("(");
                }
            }

            String master = builder.toString();

            s.clear();
            s.append(master);

            isEditing = false;

        }
    }
}
