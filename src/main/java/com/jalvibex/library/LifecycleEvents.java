package com.jalvibex.library;

import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;

/**
 * Passes the library's lifecycle events to the app's listener on the main thread.
 */
public final class LifecycleEvents {
    private static final LifecycleEvents instance = new LifecycleEvents();
    private volatile LifecycleEventListener listener;

    private LifecycleEvents() {
    }

    public static LifecycleEvents getInstance() {
        return instance;
    }

    public void setListener(LifecycleEventListener listener) {
        this.listener = listener;
    }

    public void post(LifecycleEventTypes event) {
        Logger.log("LifecycleEvents", "Lifecycle event " + event, true);
        final LifecycleEventListener current = listener;
        if (current != null) {
            MainThread.runOnMainThread(() -> current.onLifecycleEvent(event));
        }
    }
}
