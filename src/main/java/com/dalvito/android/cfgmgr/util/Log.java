package com.dalvito.android.cfgmgr.util;

/**
 * The library's log: android.util.Log under one tag. Errors are always written; info and debug
 * lines only when the manager was created with isDebug.
 */
public class Log {
	private static final String TAG = "ConfigurationManager";
	private static boolean isDebug = false;

	public static void setIsDebug(boolean debug) {
		isDebug = debug;
	}

	public static boolean isDebug() {
		return isDebug;
	}

	public static void i(String message) {
		if (isDebug) {
			android.util.Log.i(TAG, message);
		}
	}

	public static void d(String message) {
		if (isDebug) {
			android.util.Log.d(TAG, message);
		}
	}

	public static void d(String message, Exception e) {
		if (isDebug) {
			android.util.Log.d(TAG, message, e);
		}
	}

	public static void e(String message) {
		android.util.Log.e(TAG, message);
	}

	public static void e(String message, Exception e) {
		android.util.Log.e(TAG, message, e);
	}
}
