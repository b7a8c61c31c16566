package com.jalvibex.library;

import android.os.Looper;

/**
 * Warns when capture code runs off the capture thread.
 */
public final class ThreadChecker {
    private ThreadChecker() {
    }

    public static void check() {
        if (Looper.myLooper() != HandlerProvider.getHandler().getLooper()) {
            Logger.warn("ThreadChecker", "Called off the capture thread: " + Thread.currentThread().getName());
        }
    }
}
