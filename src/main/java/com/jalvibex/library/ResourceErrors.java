package com.jalvibex.library;

import com.jalvibex.library.data.CrashInfo;

/**
 * Errors that mean the process ran out of memory, so recording must stop before reporting.
 */
public final class ResourceErrors {
    private ResourceErrors() {
    }

    public static boolean isResourceError(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof OutOfMemoryError) {
                return true;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return false;
    }

    public static boolean isResourceErrorInfo(CrashInfo.ExceptionInfo info) {
        return info != null && OutOfMemoryError.class.getName().equals(info.exceptionClassName);
    }
}
