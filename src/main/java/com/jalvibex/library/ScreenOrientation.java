package com.jalvibex.library;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Orientation of the screen content; Mixed stands for a recording that holds both.
 */
public enum ScreenOrientation {
    Portrait,
    Landscape,
    Mixed;

    public static ScreenOrientation current() {
        Context context = AppContext.get();
        if (context == null) {
            return Portrait;
        }
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? Landscape : Portrait;
    }
}
