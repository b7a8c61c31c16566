/*
 * Builds a recorded event by chaining. The timestamp is fixed when the event is built and defaults
 * to the current time; withName and withParams set the other fields and return the same instance.
 */
package com.jalvibex.library.serverapi.data.event;

import java.util.HashMap;

/**
 * A custom event the app recorded, with its parameters.
 */
public class GeneralEvent {
    public final long timestamp;
    public String name;
    public HashMap<String, Object> params;

    public GeneralEvent() {
        this(System.currentTimeMillis());
    }

    public GeneralEvent(long timestamp) {
        this.timestamp = timestamp;
    }

    public GeneralEvent withName(String name) {
        this.name = name;
        return this;
    }

    /**
     * Keeps the caller's map itself, so later changes to that map show in the event.
     */
    public GeneralEvent withParams(HashMap<String, Object> params) {
        this.params = params;
        return this;
    }
}
