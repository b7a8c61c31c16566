package com.jalvibex.library;

import com.jalvibex.library.data.DiskMemoryLevel;

/**
 * The switches a frame is taken under, read from the core before each frame: a hidden screen
 * (recording paused or the app in background) and the disk level. Only an enabled frame is drawn.
 */
public class FrameTimer {
    public boolean hideScreen;
    public DiskMemoryLevel diskMemoryLevel = DiskMemoryLevel.Normal;

    public void update(JalvibexCore core) {
        hideScreen = core.isPaused() || core.isInBackground();
        diskMemoryLevel = core.getDiskMemoryLevel();
    }

    public boolean isEnabled() {
        return !hideScreen && diskMemoryLevel == DiskMemoryLevel.Normal;
    }
}
