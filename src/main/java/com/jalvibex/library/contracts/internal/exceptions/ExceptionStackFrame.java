/*
 * Location data and a hidden flag for a single stack frame; getLineNumber is boxed, so
 * implementations may return null.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;

public interface ExceptionStackFrame extends Serializable {
    String getFileName();
    String getClassName();
    String getMethodName();
    String getTrace();
    Integer getLineNumber();
    boolean isHidden();

    void serialize(EntrySerializer buffer);
}
