package com.jalvibex.library;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.View;

/**
 * Skips while a shown SurfaceView has no valid surface yet: it is being created and shows nothing
 * that can be recorded.
 */
public class SurfaceSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        View decor = ActivityUtils.getDecorView(screen, false);
        SurfaceView surface = decor == null ? null : ActivityUtils.findChild(decor, SurfaceView.class);
        return surface != null && surface.isShown() && !surface.getHolder().getSurface().isValid();
    }

    @Override
    public boolean checkOnLifecycle() {
        return true;
    }
}
