package com.jalvibex.library.serverapi.data.event;

/**
 * The latest value of a traced key.
 */
public class TraceEvent {
    public final long timestamp = System.currentTimeMillis();
    public Object value;

    public TraceEvent withValue(Object value) {
        this.value = value;
        return this;
    }
}
