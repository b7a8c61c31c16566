package com.jalvibex.library;

import android.content.res.Resources;

public final class ThemeUtils {
    private ThemeUtils() {
    }

    public static String getThemeKey(Resources.Theme theme) {
        return Integer.toHexString(System.identityHashCode(theme));
    }
}
