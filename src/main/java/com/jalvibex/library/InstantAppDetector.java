/*
 * Tells whether the app runs as an instant app; false when AppContext has no context.
 */
package com.jalvibex.library;

import android.content.Context;

public final class InstantAppDetector {
    private InstantAppDetector() {
    }

    public static boolean isInstantApp() {
        Context context = AppContext.get();
        return context != null && context.getPackageManager().isInstantApp();
    }
}
