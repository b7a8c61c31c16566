/*
 * Maps capture frame-rate levels to int codes 1 to 3 and to per-frame durations in milliseconds.
 */
package com.jalvibex.library.contracts.types;

import java.io.Serializable;

import javax.annotation.Nullable;

public enum FrameRate implements Serializable {
    Low(1), Medium(2), High(3);

    private final int intValue;

    private FrameRate(int intValue) {
        this.intValue = intValue;
    }

    public int getIntValue() {
        return intValue;
    }

    /**
     * Returns null for any code outside 1 to 3, such as 0 or 4.
     */
    @Nullable
    public static FrameRate fromIntValue(int intValue) {
        for (FrameRate value : values()) {
            if (intValue == value.getIntValue()) {
                return value;
            }
        }

        return null;
    }

    /**
     * Milliseconds per frame: 5, 10 and 15 frames a second for Low, Medium and High; null gives
     * the default.
     */
    public static long getFrameDurationMs(FrameRate rate, long defaultMs) {
        // Integer division truncates: High gives 1000 / 15 = 66 ms, not 66.67, while Low gives
        // exactly 200 ms.
        return rate == null ? defaultMs : 1000L / (rate.getIntValue() * 5L);
    }
}
