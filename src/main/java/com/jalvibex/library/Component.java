package com.jalvibex.library;

import java.util.HashMap;

/**
 * A subsystem that adds its state (or null) to the events state of a report.
 */
public interface Component extends Subsystem {
    HashMap getState();
}
