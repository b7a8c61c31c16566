/*
 * Contract for logging one network event object in a single call.
 */
package com.jalvibex.library.contracts.capture.logging;

import com.jalvibex.library.contracts.exchange.NetworkEvent;

@FunctionalInterface
public interface NetworkEventLogger {
    void logEvent(NetworkEvent networkEvent);
}
