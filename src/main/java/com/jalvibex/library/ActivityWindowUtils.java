/*
 * Builds on the ActivityUtils checks to tell whether an activity can be used at all, and whether
 * its existing decor view is attached and shown.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.view.View;

public final class ActivityWindowUtils {
    private ActivityWindowUtils() {
    }

    public static boolean isActivityUsable(Activity activity) {
        return ActivityUtils.isActivityValid(activity) && activity.getWindow() != null;
    }

    /**
     * Its window is attached and shown.
     */
    public static boolean isActivityVisible(Activity activity) {
        // Passing false means this check never forces a decor view into existence.
        View decor = ActivityUtils.getDecorView(activity, false);
        return decor != null && decor.isAttachedToWindow() && decor.isShown();
    }
}
