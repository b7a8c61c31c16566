package com.jalvibex.library.contracts.types;

public enum LogLevel {
    Verbose((byte) 2),
    Debug((byte) 3),
    Info((byte) 4),
    Warning((byte) 5),
    Error((byte) 6),
    Assert((byte) 7);

    private final byte rawValue;

    LogLevel(final byte rawValue) {
        this.rawValue = rawValue;
    }

    /**
     * The android.util.Log priority of the level.
     */
    public byte getValue() {
        return this.rawValue;
    }
}
