package com.jalvibex.library.lifecycle;

/**
 * Set by the app to hear the library's lifecycle events.
 */
public interface LifecycleEventListener {
    void onLifecycleEvent(LifecycleEventTypes event);
}
