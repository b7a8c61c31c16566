/*
 * Compares the newest system exit record with a timestamp saved in private preferences, so each
 * abnormal exit is reported once. isExitDetected only reads. reset stores the newest record's
 * time, so until reset runs, the same exit keeps being reported. Both rely on AppContext.get().
 * Below API 30 there are no records, so nothing is detected.
 */
package com.jalvibex.library;

import android.app.ActivityManager;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.List;

/**
 * Finds whether the app's previous process ended abnormally (killed for memory, ANR, signal or a
 * native crash) since the last check, from the system's exit records (API 30+).
 */
public final class ProcessExitDetector {
    private static final ProcessExitDetector instance = new ProcessExitDetector();
    private static final String LAST_SEEN = "lastSeenExit";

    private ProcessExitDetector() {
    }

    public static ProcessExitDetector getInstance() {
        return instance;
    }

    public boolean isExitDetected() {
        ApplicationExitInfo last = lastExit();
        // Records at or before the stored time were already handled. With nothing stored, the
        // default 0 makes any record count as new.
        if (last == null || last.getTimestamp() <= prefs().getLong(LAST_SEEN, 0L)) {
            return false;
        }
        switch (last.getReason()) {
            case ApplicationExitInfo.REASON_ANR:
            case ApplicationExitInfo.REASON_CRASH_NATIVE:
            case ApplicationExitInfo.REASON_LOW_MEMORY:
            case ApplicationExitInfo.REASON_SIGNALED:
            case ApplicationExitInfo.REASON_EXCESSIVE_RESOURCE_USAGE:
            case ApplicationExitInfo.REASON_INITIALIZATION_FAILURE:
                return true;
            // Any other reason, such as the app exiting itself or a user request, doesn't count.
            default:
                return false;
        }
    }

    /**
     * The exits seen so far are not reported again.
     */
    public void reset() {
        ApplicationExitInfo last = lastExit();
        if (last != null) {
            prefs().edit().putLong(LAST_SEEN, last.getTimestamp()).apply();
        }
    }

    private static ApplicationExitInfo lastExit() {
        Context context = AppContext.get();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return null;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A null package means this app's own package, pid 0 takes any process, and maxNum 1
        // returns only the newest record.
        List<ApplicationExitInfo> exits = manager == null ? null : manager.getHistoricalProcessExitReasons(null, 0, 1);
        return exits == null || exits.isEmpty() ? null : exits.get(0);
    }

    private static SharedPreferences prefs() {
        return AppContext.get().getSharedPreferences("jalvibex_exit", Context.MODE_PRIVATE);
    }
}
