package com.jalvibex.library.screencapture;

import android.util.Size;
import android.view.Display;

import com.jalvibex.library.FrameInfo;
import com.jalvibex.library.FrameTimer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Receives what a frame capturer produces.
 */
interface FrameListener {
    void onFrameReady(ByteBuffer pixelBuffer, FrameInfo frameInfo, FrameTimer frameTimer, long timestampMillis,
                      boolean frameUnchanged, int rotation, Size screenSize, Display display) throws IOException;

    void onDisplayModeChanged(Display display, boolean videoMode);

    void onDisplayStateChanged(Display display, boolean recording);
}
