package com.jalvibex.library;

import android.os.SystemClock;

/**
 * Set while the value is false (OnFalse), and for the given time after it turns true again.
 */
public class Debouncer {
    public enum Trigger {
        OnFalse
    }

    private final long durationMs;
    private final Trigger trigger;
    private boolean value = true;
    private long changedAt = -1;

    public Debouncer(long durationMs, Trigger trigger) {
        this.durationMs = durationMs;
        this.trigger = trigger;
    }

    public void update(boolean newValue) {
        if (newValue != value) {
            value = newValue;
            changedAt = SystemClock.elapsedRealtime();
        }
    }

    public boolean isSet() {
        return !value || (changedAt >= 0 && SystemClock.elapsedRealtime() - changedAt < durationMs);
    }
}
