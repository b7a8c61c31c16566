/*
 * Looks up the coordinator and app bar classes by name once, when this class is first loaded, and
 * keeps null for any class that can't be loaded. Every check tests for null before it uses a
 * class, so when those libraries are absent each check answers false and the scroll flags fall
 * back to the caller's default.
 */
package com.jalvibex.library;

import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Method;

/**
 * Reads CoordinatorLayout and AppBarLayout by reflection, so the library does not need them.
 */
public final class CoordinatorLayoutSupport {
    private static final Class<?> COORDINATOR_LAYOUT = load("androidx.coordinatorlayout.widget.CoordinatorLayout");
    private static final Class<?> COORDINATOR_PARAMS = load("androidx.coordinatorlayout.widget.CoordinatorLayout$LayoutParams");
    private static final Class<?> APP_BAR_PARAMS = load("com.google.android.material.appbar.AppBarLayout$LayoutParams");
    private static final Class<?> APP_BAR_LAYOUT = load("com.google.android.material.appbar.AppBarLayout");

    /**
     * Needs only the two layout classes; the two params classes are checked separately where they
     * are used.
     */
    public static final boolean available = COORDINATOR_LAYOUT != null && APP_BAR_LAYOUT != null;

    private CoordinatorLayoutSupport() {
    }

    private static Class<?> load(String name) {
        try {
            return Class.forName(name);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * An app bar, whose children scroll away with the content.
     */
    public static boolean isScrollingContainer(View view) {
        return APP_BAR_LAYOUT != null && APP_BAR_LAYOUT.isInstance(view);
    }

    public static boolean hasBehaviorParams(ViewGroup.LayoutParams params) {
        return APP_BAR_PARAMS != null && APP_BAR_PARAMS.isInstance(params);
    }

    public static int getScrollFlags(ViewGroup.LayoutParams params, int defaultFlags) {
        try {
            // If the params class is absent, getMethod on null throws NullPointerException. If
            // params is not app bar params, invoke throws IllegalArgumentException. Both are
            // caught below and give defaultFlags.
            Method method = APP_BAR_PARAMS.getMethod("getScrollFlags");
            return (Integer) method.invoke(params);
        } catch (Exception e) {
            return defaultFlags;
        }
    }

    public static boolean isCoordinatorLayout(ViewGroup group) {
        // Also needs the params class, so a coordinator whose params class failed to load is
        // treated as not a coordinator.
        return COORDINATOR_LAYOUT != null && COORDINATOR_LAYOUT.isInstance(group) && COORDINATOR_PARAMS != null;
    }
}
