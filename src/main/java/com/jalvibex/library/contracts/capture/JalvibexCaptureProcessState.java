/*
 * Capture states returned by getCaptureState: stopped, running, or running while paused.
 */
package com.jalvibex.library.contracts.capture;

public enum JalvibexCaptureProcessState {
    Stopped,
    Running,
    RunningPaused
}
