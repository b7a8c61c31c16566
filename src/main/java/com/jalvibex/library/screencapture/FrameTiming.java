package com.jalvibex.library.screencapture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.contracts.types.FrameRate;

/**
 * When to take the next frame so frames come at the frame rate.
 */
final class FrameTiming {
    private FrameTiming() {
    }

    /**
     * One frame duration after the last frame; null (no frame yet) waits a whole duration.
     */
    static long getNextFrameDelay(Long lastTimestamp) {
        long duration = FrameRate.getFrameDurationMs(JalvibexCore.get().getConfig().getFrameRate(), 100L);
        if (lastTimestamp == null) {
            return duration;
        }
        return Math.max(0L, duration - (System.currentTimeMillis() - lastTimestamp));
    }
}
