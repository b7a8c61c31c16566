package com.jalvibex.library;

public final class VersionUtils {
    private VersionUtils() {
    }

    /**
     * Compares dotted numbers part by part ("6.0.10" is at least "6.0.9"); a null or unparsable
     * version is not.
     */
    public static boolean isAtLeast(String version, String min) {
        if (version == null || min == null) {
            return false;
        }
        try {
            String[] a = version.trim().split("\\.");
            String[] b = min.trim().split("\\.");
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                int x = i < a.length ? Integer.parseInt(a[i]) : 0;
                int y = i < b.length ? Integer.parseInt(b[i]) : 0;
                if (x != y) {
                    return x > y;
                }
            }
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
