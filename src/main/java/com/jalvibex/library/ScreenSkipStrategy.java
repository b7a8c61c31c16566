package com.jalvibex.library;

import android.app.Activity;

/**
 * Skips while there is no screen to record: no activity, or its window is not shown.
 */
public class ScreenSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        return !ActivityWindowUtils.isActivityUsable(screen) || !ActivityWindowUtils.isActivityVisible(screen);
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
