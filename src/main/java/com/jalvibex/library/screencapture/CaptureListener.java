package com.jalvibex.library.screencapture;

import android.content.Intent;

/**
 * The media projection side of capture, driven by the permission activity and the foreground
 * service. Result codes: 1000 granted, 1001 refused, 1002 already capturing, 1003 failed.
 */
interface CaptureListener {
    boolean isCapturing();

    boolean isPaused();

    boolean needsPermissionRequest();

    boolean restoreProjection();

    boolean resumeProjection();

    void pause();

    void onProjectionResult(int code, Intent data, boolean isBackground);

    void onServiceDestroyed();
}
