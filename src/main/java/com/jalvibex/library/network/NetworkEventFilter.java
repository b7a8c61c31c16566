package com.jalvibex.library.network;

import com.jalvibex.library.contracts.exchange.NetworkEvent;

/**
 * Set by the app to change or drop (null) recorded network events.
 */
public interface NetworkEventFilter {
    NetworkEvent filter(NetworkEvent event);
}
