/*
 * Frame skip rule based on the privacy provider's whole-screen answer.
 */
package com.jalvibex.library;

import android.app.Activity;

/**
 * Skips while privacy hides the whole screen.
 */
public class PrivacyRegionSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        // Only WholeScreen matters here, so the null size and zero rotation don't change the
        // answer.
        return provider.findRegions(timestamp, timestamp, 0, true, null).result == CaptureResult.WholeScreen;
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
