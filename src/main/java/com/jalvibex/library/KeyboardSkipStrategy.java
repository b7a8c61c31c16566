package com.jalvibex.library;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

/**
 * Skips while a password is typed: the keyboard would show its keys.
 */
public class KeyboardSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        View focused = screen == null ? null : screen.getCurrentFocus();
        if (!(focused instanceof TextView)) {
            return false;
        }
        int variation = ((TextView) focused).getInputType() & (InputType.TYPE_MASK_CLASS | InputType.TYPE_MASK_VARIATION);
        return variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD)
                || variation == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                || variation == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
    }

    @Override
    public boolean checkOnLifecycle() {
        return false;
    }
}
