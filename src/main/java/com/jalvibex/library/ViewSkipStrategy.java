package com.jalvibex.library;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Size;

import com.jalvibex.library.util.DeviceInfoProvider;

/**
 * Skips while a secure view or rectangle covers the whole screen.
 */
public class ViewSkipStrategy implements SkipStrategy {
    @Override
    public boolean shouldSkip(PrivacyRegionProvider provider, Activity screen, boolean firstFrame, boolean paddingChanged, long timestamp) {
        Size size = DeviceInfoProvider.getInstance().getScreenSize();
        Rect whole = new Rect(0, 0, size.getWidth(), size.getHeight());
        for (Rect rect : JalvibexCore.get().getSecureRects().getAll()) {
            if (rect.contains(whole)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean checkOnLifecycle() {
        return false;
    }
}
