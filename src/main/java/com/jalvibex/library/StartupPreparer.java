package com.jalvibex.library;

import com.jalvibex.library.screencapture.DisplayCaptureManager;

/**
 * Makes the display capture manager, with a controller per display, on the launching thread.
 */
public final class StartupPreparer {
    private static final StartupPreparer instance = new StartupPreparer();

    private StartupPreparer() {
    }

    public static StartupPreparer getInstance() {
        return instance;
    }

    public void prepare() {
        DisplayCaptureManager.getInstance();
    }
}
