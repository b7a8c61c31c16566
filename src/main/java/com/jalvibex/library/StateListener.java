/*
 * Receives the boolean that each notifyState call passes to every registered listener.
 */
package com.jalvibex.library;

public interface StateListener {
    void onStateChanged(boolean active);
}
