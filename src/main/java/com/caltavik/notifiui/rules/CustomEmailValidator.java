/*
 * Saripaar rule that passes an EditText only when its trimmed text is an email address accepted by
 * the validator's shared instance.
 */
package com.caltavik.notifiui.rules;

import android.content.Context;
import android.widget.EditText;

import com.caltavik.notifiui.R;
import com.mobsandgeeks.saripaar.QuickRule;

import commons.validator.routines.EmailValidator;

public class CustomEmailValidator extends QuickRule<EditText> {
    @Override
    public boolean isValid(EditText view) {
        // Trimming first means stray spaces around an otherwise valid address do not fail the
        // check.
        String email = view.getText().toString().trim();

        final EmailValidator emailValidator = EmailValidator.getInstance(false);
        return emailValidator.isValid(email);
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.invalid_email_prompt);
    }
}
