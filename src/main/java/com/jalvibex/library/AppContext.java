/*
 * Process-wide holder of the host Application. It is volatile so a value set on one thread is seen
 * on others, and null never replaces an application already set.
 */
package com.jalvibex.library;

import android.app.Application;
import android.content.Context;

/**
 * The host application, set by launch.
 */
public final class AppContext {
    private static volatile Application application;

    private AppContext() {
    }

    public static void set(Application app) {
        if (app != null) {
            application = app;
        }
    }

    public static Context get() {
        return application;
    }
}
