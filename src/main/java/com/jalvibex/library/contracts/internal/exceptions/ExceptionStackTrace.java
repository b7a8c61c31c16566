/*
 * Ordered frames plus recursion records whose getters return frame indices, and serialization of
 * both.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;
import java.util.List;

public interface ExceptionStackTrace extends Serializable {
    List<ExceptionStackFrame> getFrames();
    void serialize(EntrySerializer buffer);
    List<ExceptionStackTraceRecursion> getRecursions();
}
