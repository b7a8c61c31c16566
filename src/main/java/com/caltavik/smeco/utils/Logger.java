/*
 * Wraps android.util.Log, tagging every message with one fixed tag and dropping all output when
 * the app's is_release resource is true.
 */
package com.caltavik.smeco.utils;

import android.util.Log;

import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;

public class Logger {
    public static final String debugString = "SMCDebug";
    public static final int VERBOSE = 2;

    /**
     * Read once when the class loads, so the app context must already be available by the first
     * Logger call.
     */
    private static final boolean isDebug = !SmecoApp.getContext().getResources().getBoolean(R.bool.is_release);

    public static void d(String message) {
        if (isDebug) Log.d(debugString, message);
    }
    public static void d(String message, Exception e) {
        if (isDebug) Log.d(debugString, message, e);
    }

    public static void e(String message) {
        if (isDebug) Log.e(debugString, message);
    }

    public static void e(String message, Throwable throwable) {
        if (isDebug) Log.e(debugString, message, throwable);
    }

    public static void w(String message) {
        if (isDebug) Log.w(debugString, message);
    }

    public static void i(String message) {
        if (isDebug) Log.i(debugString, message);
    }
}
