/*
 * Receiver of named app-state events, each carrying an event-specific data object.
 */
package com.jalvibex.library;

public interface AppStateObserver {
    void onEvent(String name, Object data);
}
