package com.jalvibex.library;

import android.view.Display;

/**
 * Hears a display's capture: when it can give frames (or has just been started), and when its
 * recording turns on or off.
 */
public interface DisplayCaptureListener {
    void onCaptureAvailabilityChanged(Display display, boolean hasFrames);

    void onActiveChanged(Display display, boolean active);
}
