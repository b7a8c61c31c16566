/*
 * Base for TextView rules whose error text comes either from a string resource or from a literal
 * string.
 */
package com.caltavik.notifiui.rules;

import android.content.Context;
import android.widget.TextView;

import com.mobsandgeeks.saripaar.QuickRule;

public abstract class TextViewQuickRule extends QuickRule<TextView> {
    protected String message;
    /**
     * The value -1 means no resource was given, so getMessage returns the literal message.
     */
    protected int messageResId = -1;

    TextViewQuickRule(String message) {
        super(0);
        this.message = message;
    }

    TextViewQuickRule(int messageResId, String message) {
        super(0);
        this.messageResId = messageResId;
        this.message = message;
    }

    @Override
    public String getMessage(Context context) {
        // The resource wins whenever its id is not -1, so the literal serves only as a fallback.
        return this.messageResId != -1 ? context.getString(this.messageResId) : this.message;
    }
}
