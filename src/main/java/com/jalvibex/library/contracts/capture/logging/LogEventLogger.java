/*
 * Contract for logging a message at a given level, tagged with the source it came from.
 */
package com.jalvibex.library.contracts.capture.logging;

import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.contracts.types.LogSource;

@FunctionalInterface
public interface LogEventLogger {
    void logEvent(LogSource source, LogLevel level, String message);
}
