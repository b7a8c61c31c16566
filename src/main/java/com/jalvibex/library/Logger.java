package com.jalvibex.library;

import android.util.Log;

/**
 * The library's log. Verbose lines (the boolean of log/info) are written only while debug logging
 * is on.
 */
public final class Logger {
    private static final String PREFIX = "Jalvibex/";
    static volatile boolean debugEnabled = false;

    private Logger() {
    }

    public static void log(String tag, String message, boolean verbose) {
        if (!verbose || debugEnabled) {
            Log.d(PREFIX + tag, String.valueOf(message));
        }
    }

    public static void log(String tag, Throwable throwable, boolean verbose) {
        if (!verbose || debugEnabled) {
            Log.d(PREFIX + tag, String.valueOf(throwable), throwable);
        }
    }

    public static void notice(String tag, String message) {
        Log.i(PREFIX + tag, String.valueOf(message));
    }

    public static void info(String tag, String message, boolean verbose) {
        if (!verbose || debugEnabled) {
            Log.i(PREFIX + tag, String.valueOf(message));
        }
    }

    public static void debug(String tag, String message) {
        log(tag, message, true);
    }

    public static void warn(String tag, String message) {
        Log.w(PREFIX + tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(PREFIX + tag, String.valueOf(message), throwable);
    }
}
