package com.jalvibex.library;

/**
 * The encryption session id of reports that can be encrypted but never read back on the device.
 */
public final class DeadEndSessionIds {
    private static final String ID = "dead-end";

    private DeadEndSessionIds() {
    }

    public static String getId() {
        return ID;
    }

    public static boolean get(String encryptionSessionId) {
        return ID.equals(encryptionSessionId);
    }
}
