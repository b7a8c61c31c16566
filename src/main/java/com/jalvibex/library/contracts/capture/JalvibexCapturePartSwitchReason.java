/*
 * Reasons passed to part-switch listeners when capture moves to a new part.
 */
package com.jalvibex.library.contracts.capture;

public enum JalvibexCapturePartSwitchReason {
    Start,
    Stop,
    Tick,
    UserTick,
    GenerationSwitch
}
