package com.jalvibex.library;

/**
 * A part resumed when capture starts and paused when it stops.
 */
public interface Subsystem {
    void resume();

    void pause();
}
