/*
 * Describes one exception as a tree: getCause and getSuppressed return further ExceptionInfo nodes
 * of the same shape, so walking or serializing a full chain recurses through this interface.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;
import java.util.List;

public interface ExceptionInfo extends Serializable {
    String getName();
    String getReason();
    String getDomain();
    ExceptionStackTrace getStackTrace();
    List<ExceptionInfo> getSuppressed();
    ExceptionInfo getCause();
    String getAdditionalSignature();

    void serialize(EntrySerializer buffer);
}
