package com.jalvibex.library;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    /**
     * The root of the view's window, whose place on screen is the window's.
     */
    public static View findScreenView(View view) {
        return view == null ? null : view.getRootView();
    }
}
