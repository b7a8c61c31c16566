/*
 * Collects capture data entries one at a time, from an array or from any Iterable, and has a
 * separate flush step.
 */
package com.jalvibex.library.contracts.capture;

public interface JalvibexCaptureAggregator {
    void addEntry(JalvibexCaptureDataEntry entry);
    void addEntries(JalvibexCaptureDataEntry[] entries);
    void addEntries(Iterable<JalvibexCaptureDataEntry> entries);
    void flush();
}
