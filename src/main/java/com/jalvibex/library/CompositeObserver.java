package com.jalvibex.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes each event to its observers in order; null entries are skipped.
 */
public class CompositeObserver implements AppStateObserver {
    private final List<AppStateObserver> observers;

    public CompositeObserver(List<AppStateObserver> observers) {
        this.observers = new ArrayList<>(observers);
    }

    @Override
    public void onEvent(String name, Object data) {
        for (AppStateObserver observer : observers) {
            if (observer != null) {
                observer.onEvent(name, data);
            }
        }
    }
}
