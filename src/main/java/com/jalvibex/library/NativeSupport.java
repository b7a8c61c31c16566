package com.jalvibex.library;

import android.app.Application;

/**
 * The library's native part (crash handler and video pixel operations). Its .so is built for
 * devices and is not part of this source tree: where it can't be loaded, isLoaded stays false and
 * the Java paths run.
 */
public final class NativeSupport {
    public static volatile boolean isLoaded;
    private static boolean tried;

    private NativeSupport() {
    }

    /**
     * Loads once; retry asks again after a failure.
     */
    public static synchronized void init(Application app, boolean retry) {
        if (isLoaded || (tried && !retry)) {
            return;
        }
        tried = true;
        try {
            System.loadLibrary("jalvibex");
            isLoaded = true;
        } catch (Throwable e) {
            Logger.log("NativeSupport", "Native library not loaded: " + e, true);
        }
    }
}
