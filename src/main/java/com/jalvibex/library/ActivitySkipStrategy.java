/*
 * Tells capture to skip while the given activity is one the core's environment reports as secure;
 * the other arguments are ignored, and checkOnLifecycle answers true.
 */
package com.jalvibex.library;

import android.app.Activity;

/**
 * Skips while a secure activity is shown.
 */
public class ActivitySkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        JalvibexEnvironment environment = JalvibexCore.get().getEnvironment();
        // An environment that is not a ListenerRegistry never causes a skip.
        return environment instanceof ListenerRegistry && ((ListenerRegistry) environment).isSecureActivity(screen);
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
