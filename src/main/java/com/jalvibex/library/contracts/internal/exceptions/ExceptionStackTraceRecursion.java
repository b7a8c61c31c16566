/*
 * Describes a repeated run of frames with int indices for the frame range and the repeating
 * pattern, plus a repetition count.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;

public interface ExceptionStackTraceRecursion extends Serializable {
    int getStartFrameIndex();
    int getEndFrameIndex();
    int getPatternStartIndex();
    int getPatternEndIndex();
    int getRepetitions();

    void serialize(EntrySerializer buffer);
}
