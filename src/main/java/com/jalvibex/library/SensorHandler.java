/*
 * Counts strong-move calls in a window that opens at the first move; the listener fires once the
 * count reaches the threshold. Each new instance registers itself as current, so constructing
 * another one replaces what getCurrent returns.
 */
package com.jalvibex.library;

import android.os.SystemClock;

/**
 * Turns strong movements (from the motion monitor) into shakes: three within a second make one,
 * two with high sensitivity.
 */
public class SensorHandler {
    public interface ShakeListener {
        void onShake();
    }

    public enum Sensitivity {
        NORMAL,
        HIGH
    }

    private static final long WINDOW_MS = 1000L;
    private static volatile SensorHandler current;

    private final ShakeListener listener;
    private volatile Sensitivity sensitivity = Sensitivity.NORMAL;
    private long firstMoveTime;
    private int moves;

    public SensorHandler(ShakeListener listener) {
        this.listener = listener;
        current = this;
    }

    static SensorHandler getCurrent() {
        return current;
    }

    public void setSensitivity(Sensitivity sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Forgets the movements counted so far.
     */
    public synchronized void stop() {
        moves = 0;
    }

    synchronized void onStrongMove() {
        long now = SystemClock.elapsedRealtime();
        // A new window opens at the first move, or when more than a second has passed since the
        // window opened. For example, moves at 0, 400 and 1200 ms count 1, 2, then 1 again, so
        // NORMAL never fires.
        if (moves == 0 || now - firstMoveTime > WINDOW_MS) {
            firstMoveTime = now;
            moves = 0;
        }
        moves++;
        if (moves >= (sensitivity == Sensitivity.HIGH ? 2 : 3)) {
            // The count is reset before notifying, so a move reported during the callback starts a
            // fresh count.
            moves = 0;
            listener.onShake();
        }
    }
}
