package com.jalvibex.library;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells listeners whether the screen is settled (an activity resumed) or changing (one paused).
 */
public class StateNotifier {
    private final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(StateListener listener) {
        listeners.addIfAbsent(listener);
    }

    void notifyState(boolean active) {
        for (StateListener listener : listeners) {
            listener.onStateChanged(active);
        }
    }
}
