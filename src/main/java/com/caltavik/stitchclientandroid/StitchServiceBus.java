package com.caltavik.stitchclientandroid;

import com.squareup.otto.Bus;

/**
 * Simple Event Bus to handle callbacks
 */
public final class StitchServiceBus extends Bus {

    private static StitchServiceBus instance;

    /**
     * Don't allow public instantiation
     */
    protected StitchServiceBus() {

    }

    /**
     * Synchronized to avoid multithreading collisions
     *
     * @return New Instance or current Instance
     */
    public static synchronized StitchServiceBus getInstance() {

        // Lazily created on the first call; synchronization keeps concurrent first calls from
        // building two separate buses.
        if (instance == null) {
            instance = new StitchServiceBus();
        }

        return instance;

    }
}
