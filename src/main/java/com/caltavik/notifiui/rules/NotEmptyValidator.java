/*
 * Saripaar rule that fails an EditText that is empty or holds only whitespace, reporting a caller
 * message or a default string resource.
 */
package com.caltavik.notifiui.rules;

import android.content.Context;
import android.widget.EditText;

import com.caltavik.notifiui.R;
import com.mobsandgeeks.saripaar.QuickRule;

public class NotEmptyValidator extends QuickRule<EditText> {
    private String message;

    public NotEmptyValidator() {
    }

    public NotEmptyValidator(String message) {
        this.message = message;
    }

    @Override
    public boolean isValid(EditText view) {
        String text = view.getText().toString().trim();
        return !text.isEmpty();
    }

    @Override
    public String getMessage(Context context) {
        // A null message, as the no-argument constructor leaves it, falls back to the resource.
        return message != null ? message : context.getString(R.string.invalid_input_prompt);
    }
}
