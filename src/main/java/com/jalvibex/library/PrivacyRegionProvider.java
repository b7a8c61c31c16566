package com.jalvibex.library;

import android.app.Activity;
import android.graphics.Rect;
import android.util.Size;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds what must be hidden in a frame: the whole screen for a secure activity or a secure window,
 * else the secure rectangles and views.
 */
public class PrivacyRegionProvider {
    /**
     * from and to bound the frame's time; wholeScreenChecks asks for the activity and window checks
     * besides the regions.
     */
    public PrivacyResult findRegions(long from, long to, int rotation, boolean wholeScreenChecks, Size screenSize) {
        if (wholeScreenChecks && isScreenSecure(JalvibexCore.get().getScreenState())) {
            return new PrivacyResult(CaptureResult.WholeScreen, new ArrayList<>());
        }

        List<PrivacyRegion> regions = new ArrayList<>();
        for (Rect rect : JalvibexCore.get().getSecureRects().getAll()) {
            if (screenSize == null || Rect.intersects(rect, new Rect(0, 0, screenSize.getWidth(), screenSize.getHeight()))) {
                regions.add(new PrivacyRegion(rect));
            }
        }
        return new PrivacyResult(regions.isEmpty() ? CaptureResult.None : CaptureResult.Regions, regions);
    }

    boolean isScreenSecure(Activity activity) {
        if (activity == null) {
            return false;
        }
        JalvibexEnvironment environment = JalvibexCore.get().getEnvironment();
        if (environment instanceof ListenerRegistry && ((ListenerRegistry) environment).isSecureActivity(activity)) {
            return true;
        }
        return activity.getWindow() != null
                && (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }
}
