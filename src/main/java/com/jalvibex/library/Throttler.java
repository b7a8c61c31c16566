package com.jalvibex.library;

import android.os.SystemClock;

/**
 * Set for a while: once set, isSet() answers true for the given time.
 */
public class Throttler {
    public enum Mode {
        Both
    }

    private final long durationMs;
    private final Mode mode;
    private volatile long setAt = -1;

    public Throttler(long durationMs, Mode mode) {
        this.durationMs = durationMs;
        this.mode = mode;
    }

    /**
     * true starts the time again; false clears it.
     */
    public void set(boolean value) {
        setAt = value ? SystemClock.elapsedRealtime() : -1;
    }

    public boolean isSet() {
        long at = setAt;
        return at >= 0 && SystemClock.elapsedRealtime() - at < durationMs;
    }
}
