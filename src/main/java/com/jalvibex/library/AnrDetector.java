package com.jalvibex.library;

/**
 * Exceptions that stand for an "application not responding" report.
 */
public final class AnrDetector {
    private AnrDetector() {
    }

    public static boolean isAnrException(String className) {
        return className != null && (className.endsWith("ANRError") || className.endsWith("ApplicationNotRespondingException"));
    }
}
