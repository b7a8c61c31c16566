package com.jalvibex.library;

import android.app.Activity;

/**
 * One reason to keep a frame out of the video. The screen is given as its foreground activity.
 */
public interface SkipStrategy {
    boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp);

    /**
     * Whether an activity lifecycle event is reason enough to ask again.
     */
    boolean checkOnLifecycle();
}
