/*
 * Rule that checks a TextView's whole text against a regular expression, given either as a string
 * resource or as a literal.
 */
package com.caltavik.notifiui.rules;

import android.widget.TextView;

import commons.validator.routines.RegexValidator;

public class PatternQuickRule extends TextViewQuickRule {
    /**
     * The value -1 marks that no resource was given, so the literal regex is used.
     */
    private int regexResId = -1;
    private String regex = ".*";

    public PatternQuickRule(int regexResId, int messageResId) {
        super(messageResId, "Invalid value.");
        this.regexResId = regexResId;
    }

    public PatternQuickRule(String regex, String message) {
        super(message);
        this.regex = regex;
    }

    @Override
    public boolean isValid(TextView view) {
        // The resource is looked up again on every check, from the view's own context; with
        // regexResId -1 the literal applies, which is ".*" unless the constructor replaced it.
        String regex = this.regexResId != -1 ? view.getContext().getString(this.regexResId) : this.regex;
        return new RegexValidator(regex, true).isValid(view.getText().toString());
    }
}
