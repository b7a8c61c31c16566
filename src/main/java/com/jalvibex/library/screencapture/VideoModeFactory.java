package com.jalvibex.library.screencapture;

import android.os.Handler;
import android.view.Display;

import com.jalvibex.library.data.InternalVideoMode;

/**
 * The frame capturer for a video mode: media projection for V2, PixelCopy of the windows for V3,
 * drawing the views for the others.
 */
final class VideoModeFactory {
    private VideoModeFactory() {
    }

    static FrameCaptureBase create(InternalVideoMode mode, FrameListener listener, Handler handler,
                                   ScreenCaptureController controller, Display display) {
        if (mode == InternalVideoMode.V2) {
            return new MediaProjectionCapturer(listener, handler, controller, mode, display);
        }
        if (mode == InternalVideoMode.V3) {
            return new PixelCopyCapturer(listener, handler, controller, mode, display);
        }
        return new ViewFrameCapturer(listener, handler, controller, mode, display);
    }
}
