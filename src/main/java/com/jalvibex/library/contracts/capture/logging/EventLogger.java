/*
 * Contract for logging a named event that carries an arbitrary data object.
 */
package com.jalvibex.library.contracts.capture.logging;

@FunctionalInterface
public interface EventLogger {
    void logEvent(String name, Object data);
}
