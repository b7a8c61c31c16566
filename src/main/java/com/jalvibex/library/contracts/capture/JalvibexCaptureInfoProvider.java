/*
 * Exposes the current capture state, the video file name for a given part number, and lookup of
 * other contract implementations.
 */
package com.jalvibex.library.contracts.capture;

public interface JalvibexCaptureInfoProvider {
    JalvibexCaptureProcessState getCaptureState();

    String getVideoFileName(int part);

    <C> C getContractImplementation(Class<C> type);
}
