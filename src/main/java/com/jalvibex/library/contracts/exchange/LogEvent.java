/*
 * Timestamped log event with a level, a message and a source; the level and message setters do
 * nothing by default, so an implementation that does not override them ignores writes.
 */
package com.jalvibex.library.contracts.exchange;

import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.contracts.types.LogSource;

public interface LogEvent extends Event {
    LogLevel getLevel();
    default void setLevel(LogLevel level) {}

    String getMessage();
    default void setMessage(String message) {}

    LogSource getLogSource();
}
