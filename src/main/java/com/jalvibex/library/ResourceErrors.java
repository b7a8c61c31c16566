/*
 * Tells whether a throwable, or any cause in its chain, is an OutOfMemoryError, and whether
 * recorded crash info names that class.
 */
package com.jalvibex.library;

import com.jalvibex.library.data.CrashInfo;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Errors that mean the process ran out of memory, so recording must stop before reporting.
 */
public final class ResourceErrors {
    private ResourceErrors() {
    }

    public static boolean isResourceError(Throwable throwable) {
        // Identity set of the throwables already visited, so a cause chain that loops back on
        // itself ends instead of spinning forever.
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        for (Throwable t = throwable; t != null && seen.add(t); t = t.getCause()) {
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
        // Compares the full class name exactly, so subclasses recorded under their own names do
        // not match.
        return info != null && OutOfMemoryError.class.getName().equals(info.exceptionClassName);
    }
}
