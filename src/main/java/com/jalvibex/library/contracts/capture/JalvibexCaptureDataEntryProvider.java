/*
 * Factory contract that creates a new data entry of the provider's entry type.
 */
package com.jalvibex.library.contracts.capture;

public interface JalvibexCaptureDataEntryProvider<T extends JalvibexCaptureDataEntry> {
    T newDataEntry();
}
