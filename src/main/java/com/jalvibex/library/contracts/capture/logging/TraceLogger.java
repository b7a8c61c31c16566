/*
 * Contract for logging a named trace event with an arbitrary data object.
 */
package com.jalvibex.library.contracts.capture.logging;

@FunctionalInterface
public interface TraceLogger {
    void logTraceEvent(String name, Object data);
}
