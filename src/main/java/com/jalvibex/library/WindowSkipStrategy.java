package com.jalvibex.library;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

/**
 * Skips while one of the app's shown windows is marked secure (FLAG_SECURE).
 */
public class WindowSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        List<View> windows = WindowRoots.getInstance().getViews();
        if (windows == null) {
            return false;
        }
        for (View window : windows) {
            if (window.isShown() && window.getLayoutParams() instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
