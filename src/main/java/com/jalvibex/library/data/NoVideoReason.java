package com.jalvibex.library.data;

/**
 * Why a report carries no video. Stable reasons come from the device, the app or the user and are
 * not replaced by passing ones; the initial ones hold until capture has really begun.
 */
public enum NoVideoReason {
    Unknown,
    RecordingNotStarted,
    LowDiskMemory,
    InstantApp,
    UnsupportedDevice,
    UserDisabled,
    MediaProjectionUnsupported,
    EncoderFailure;

    public boolean isStable() {
        return this == InstantApp || this == UnsupportedDevice || this == UserDisabled
                || this == MediaProjectionUnsupported || this == EncoderFailure;
    }

    public boolean isInitial() {
        return this == Unknown || this == RecordingNotStarted;
    }
}
