package com.jalvibex.library;

import java.nio.ByteBuffer;

/**
 * Takes frames pushed from outside the view capture: a bare tick, a pixel buffer, or a buffer id.
 */
public interface FrameConsumer {
    void onNewFrame();

    void onNewFrame(ByteBuffer buffer, int length, int width, int rowStride, long timestamp);

    void onNewFrame(long bufferId, int width, int height, long timestamp, boolean complete);

    boolean isEncoderActive();
}
