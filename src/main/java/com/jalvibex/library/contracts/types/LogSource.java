/*
 * Tags log lines with their origin as a one-byte raw value.
 */
package com.jalvibex.library.contracts.types;

public enum LogSource {
    StdOut((byte)0),
    StdErr((byte)1),
    LogCat((byte)2),
    Jalvibex((byte)3),
    WebView((byte)4),

    /**
     * Values 98 and 99 sit apart from the 0 to 4 block.
     */
    Custom((byte)98),
    Internal((byte)99);

    private final byte rawValue;

    LogSource(final byte rawValue) {
        this.rawValue = rawValue;
    }

    public byte getValue() {
        return this.rawValue;
    }

    /**
     * Reverse of getValue by linear scan; any unlisted byte, such as 5, returns null.
     */
    public static LogSource fromRawValue(final byte raw) {
        for (LogSource item : LogSource.values())
        {
            if (item.rawValue == raw)
                return item;
        }

        return null;
    }
}
