/*
 * Wall-clock milliseconds since the epoch, read through one method.
 */
package com.jalvibex.library;

public final class Clock {
    private Clock() {
    }

    public static long now() {
        return System.currentTimeMillis();
    }
}
