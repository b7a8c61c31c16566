/*
 * Saripaar rule that passes only while the terms-and-conditions switch is checked.
 */
package com.caltavik.notifiui.rules;

import android.content.Context;

import androidx.appcompat.widget.SwitchCompat;

import com.caltavik.notifiui.R;
import com.mobsandgeeks.saripaar.QuickRule;

public class TAndCSwitchRule extends QuickRule<SwitchCompat> {
    @Override
    public boolean isValid(SwitchCompat view) {
        return view.isChecked();
    }

    @Override
    public String getMessage(Context context) {
        return context.getString(R.string.add_contact_accept_terms_prompt);
    }
}
