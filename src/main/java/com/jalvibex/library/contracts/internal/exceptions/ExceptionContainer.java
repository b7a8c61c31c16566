/*
 * Read-only view of one captured exception or crash, with serialization into an EntrySerializer.
 * It holds the top-level ExceptionInfo, per-thread stack traces and native signal details. It also
 * carries identifiers, timestamps, file names and the logging options it was recorded with.
 */
package com.jalvibex.library.contracts.internal.exceptions;

import com.jalvibex.library.EntrySerializer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public interface ExceptionContainer extends Serializable {
    static final String OPTION_HANDLED = "handled";
    static final String OPTION_INCLUDE_VIDEO = "include_video";
    static final String OPTION_DOMAIN = "domain";
    static final String OPTION_SKIP_FRAMES = "skip_frames";

    ExceptionInfo getInfo();
    boolean isObfuscated();
    boolean isHandled();
    boolean isNdkCrash();
    ExceptionType getExceptionType();
    ExceptionSignal getSignal();
    List<String> getSignatures();
    List<ExceptionThread> getThreads();
    /**
     * Boxed Long, so implementations can return null here, unlike the primitive getTimestamp.
     */
    Long getGeneration();
    long getTimestamp();
    String getUuid();
    String getMinidumpFileName();
    String getJavaThreadsFileName();
    String getAdditionalSignature();
    Map<String, Object> getLoggingOptions();

    void serialize(EntrySerializer buffer);
}
