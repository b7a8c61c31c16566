/*
 * Serializable description of one capture part: its generation, number, start and end timestamps
 * and duration, plus a byte-array form.
 */
package com.jalvibex.library.contracts.capture;

import java.io.Serializable;

public interface JalvibexCapturePartInfo extends Serializable {
    long getGeneration();
    int getNumber();
    long getStartTimestamp();
    long getEndTimestamp();
    long getDuration();

    byte[] toByteArray();
}
