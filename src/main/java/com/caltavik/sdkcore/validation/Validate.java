package com.caltavik.sdkcore.validation;

import android.widget.TextView;

/**
 * Validates one text field with its rules, in order. The first rule that throws shows its message
 * as the field's error; when all pass the error is closed.
 */
public class Validate extends AbstractValidate {

    public interface Rule {
        void check(String value) throws ValidatorException;
    }

    private final TextView source;
    private final Rule[] rules;

    public Validate(TextView source, Rule... rules) {
        this.source = source;
        this.rules = rules;
    }

    @Override
    public boolean isValid() {
        String value = source.getText().toString();
        for (Rule rule : rules) {
            try {
                rule.check(value);
            } catch (ValidatorException e) {
                source.setError(e.getMessage());
                return false;
            }
        }
        source.setError(null);
        return true;
    }

    @Override
    public TextView getSource() {
        return source;
    }
}
