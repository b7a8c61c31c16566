package com.jalvibex.library.logs;

/**
 * Set by the app to choose which log lines go into reports.
 */
public interface LogFilter {
    boolean accept(String line);
}
