/*
 * Callback told when capture moves from an old part to a new one, together with the reason.
 */
package com.jalvibex.library.contracts.capture;

public interface JalvibexCapturePartSwitchEventListener {
    void onPartSwitched(JalvibexCapturePartSwitchReason switchReason, JalvibexCapturePartInfo oldPart, JalvibexCapturePartInfo newPart);
}
