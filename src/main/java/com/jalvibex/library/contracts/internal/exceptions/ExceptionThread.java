/*
 * Snapshot of one thread: name, priority, java.lang.Thread.State, crashed flag and
 * ExceptionStackTrace, with serialization.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;

public interface ExceptionThread extends Serializable {
    String getName();
    int getPriority();
    ExceptionStackTrace getStackTrace();
    boolean isCrashed();

    Thread.State getState();

    void serialize(EntrySerializer buffer);
}
