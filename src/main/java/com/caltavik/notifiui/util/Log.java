package com.caltavik.notifiui.util;

/**
 * Thin wrapper over android.util.Log; every call depends on one static switch.
 */
public class Log {
  /**
   * On by default; setVerbose(false) silences all levels, errors included.
   */
  private static boolean isDebug = true;
  public final static String debugString = "IFNotifications";

  public static void d(String TAG, String message) {
    if (isDebug) {
      android.util.Log.d(TAG, message);
    }
  }

  public static void d(String TAG, String message, Exception e) {
    if (isDebug) {
      android.util.Log.d(TAG, message, e);
    }
  }


  public static void e(String TAG, String message) {
    if (isDebug) {
      android.util.Log.e(TAG, message);
    }
  }

  public static void e(String TAG, String message, Throwable tr) {
    if (isDebug) {
      android.util.Log.e(TAG, message, tr);
    }
  }

  public static void w(String TAG, String message) {
    if (isDebug) {
      android.util.Log.w(TAG, message);
    }
  }

  public static void i(String TAG, String message) {
    if (isDebug) {
      android.util.Log.i(TAG, message);
    }
  }

  /**
   * Configures the verbosity of the log calls. If false, no logs will be displayed through the Log
   * adapter
   *
   * @param verbose The verbosity mode
   */
  public static void setVerbose(boolean verbose) {
    // Static, so this applies process-wide to every caller.
    isDebug = verbose;
  }
}
