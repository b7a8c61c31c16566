package com.jalvibex.library;

/**
 * A capture for the video, or a single frame for a screenshot.
 */
public enum CaptureMode {
    Video,
    SingleFrame
}
