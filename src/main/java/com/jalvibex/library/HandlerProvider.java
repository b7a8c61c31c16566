package com.jalvibex.library;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The library's background thread for capture work, started on first use.
 */
public final class HandlerProvider {
    private static Handler handler;

    private HandlerProvider() {
    }

    public static synchronized Handler getHandler() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("JalvibexCapture");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
