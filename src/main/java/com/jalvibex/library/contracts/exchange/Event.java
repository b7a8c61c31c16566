/*
 * Base contract for events, each of which exposes a long timestamp.
 */
package com.jalvibex.library.contracts.exchange;

public interface Event {
    long getTimestamp();
}
