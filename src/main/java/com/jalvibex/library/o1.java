package com.jalvibex.library;

/**
 * Error log of the video utilities.
 */
public final class o1 {
    private o1() {
    }

    public static void b(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
