package com.jalvibex.library;

import android.app.Activity;
import android.view.View;

import java.util.List;

/**
 * Skips while a window outside the app (a system dialog) has the focus, since it can't be drawn.
 */
public class DialogSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        if (!ActivityUtils.isActivityValid(screen) || screen.hasWindowFocus()) {
            return false;
        }
        List<View> windows = WindowRoots.getInstance().getViews();
        if (windows == null) {
            return false;
        }
        for (View window : windows) {
            if (window.hasWindowFocus()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
