/*
 * Tracks capture parts. It exposes the current part, a ReentrantLock guarding data manipulation,
 * and registration of part-switch listeners. It can also copy the current parts into a named
 * directory starting from a timestamp, optionally including the last part, and it gives each
 * part's directory.
 */
package com.jalvibex.library.contracts.capture;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public interface JalvibexCapturePartManager {
    JalvibexCapturePartInfo getCurrentPart();

    ReentrantLock getDataManipulationLock();

    void addPartSwitchListener(JalvibexCapturePartSwitchEventListener partSwitchEventListener);
    void removePartSwitchListener(JalvibexCapturePartSwitchEventListener partSwitchEventListener);

    List<JalvibexCapturePartInfo> copyCurrentParts(String futureDirectoryName, long startTimestamp, boolean includeLast);

    String getPartDirectory(JalvibexCapturePartInfo part);
}
