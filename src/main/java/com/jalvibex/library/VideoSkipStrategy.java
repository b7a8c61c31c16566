package com.jalvibex.library;

import android.app.Activity;

/**
 * Skips video frames while recording is paused or the app is in background.
 */
public class VideoSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        return JalvibexCore.get().isPaused() || JalvibexCore.get().isInBackground();
    }

    @Override
    public boolean checkOnLifecycle() {
        return false;
    }
}
