package com.jalvibex.library;

import android.app.Application;

public final class ChildProcessChecker {
    private ChildProcessChecker() {
    }

    /**
     * The main process carries the package name as its process name.
     */
    public static boolean isMainProcess(Application app) {
        if (app == null) {
            return false;
        }
        String processName = Application.getProcessName();
        return processName == null || processName.equals(app.getPackageName());
    }
}
