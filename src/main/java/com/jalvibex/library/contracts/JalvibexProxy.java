/*
 * Contract through which services feed the core: frame notifications in three forms (bare, with
 * timing and index data, or with a raw pixel buffer and its row layout) and network events to log.
 * isReadyForNewGlFrame lets a caller check readiness before delivering a GL frame.
 */
package com.jalvibex.library.contracts;

import com.jalvibex.library.contracts.exchange.NetworkEvent;

import java.nio.ByteBuffer;

/*
    Interface for Services intended to communicate with Jalvibex core.
 */
public interface JalvibexProxy {
    boolean isReadyForNewGlFrame();
    void onNewFrame();
    void onNewFrame(long presentationTimestamp, int frameIndex, int frameHeight, long actualTimestamp, boolean adjusted);
    void onNewFrame(ByteBuffer frameBuffer, int frameWidth, int frameHeight, int bytesPerRow, long actualTimestamp);

    void logNetworkEvent(NetworkEvent networkEvent);
}
