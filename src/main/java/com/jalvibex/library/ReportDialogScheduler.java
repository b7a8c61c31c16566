package com.jalvibex.library;

import android.app.Activity;

import com.jalvibex.library.data.AdditionalDataCapture;

/**
 * Runs report work from the activity shown, after its next frame: first the app's own data
 * capture, if it set one, then the work.
 */
public final class ReportDialogScheduler {
    private static final ReportDialogScheduler instance = new ReportDialogScheduler();

    private ReportDialogScheduler() {
    }

    public static ReportDialogScheduler getInstance() {
        return instance;
    }

    public void schedule(Activity activity, AdditionalDataCapture capture, Runnable callback, long delayMs) {
        Runnable done = callback == null ? () -> { } : callback;
        Runnable run = () -> {
            if (capture != null && ActivityUtils.isActivityValid(activity)) {
                capture.capture(activity, done);
            } else {
                done.run();
            }
        };
        if (activity.getWindow() != null) {
            activity.getWindow().getDecorView().postDelayed(run, delayMs);
        } else {
            MainThread.postDelayed(new android.os.Handler(android.os.Looper.getMainLooper()), run, delayMs);
        }
    }

    /**
     * Takes the activity's view hierarchy and the app's data for the next report.
     */
    public void capture(Activity activity, AdditionalDataCapture capture) {
        JalvibexCore.get().getHierarchy().check(activity);
        if (capture != null) {
            capture.capture(activity, () -> { });
        }
    }
}
