package com.jalvibex.library;

import android.app.Activity;

public final class ActivityKeys {
    private ActivityKeys() {
    }

    /**
     * Tells apart two instances of one activity class.
     */
    public static String keyOf(Activity activity) {
        return activity.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(activity));
    }
}
