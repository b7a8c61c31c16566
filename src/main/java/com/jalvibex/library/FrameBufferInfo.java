/*
 * Pairs a frame's pixel buffer with its rotation and with the row and pixel strides, which are
 * copied from the given FrameInfo when constructed.
 */
package com.jalvibex.library;

import java.nio.ByteBuffer;

public class FrameBufferInfo {
    public final ByteBuffer buffer;
    public final int rowStride;
    public final int pixelStride;
    public final int rotation;

    public FrameBufferInfo(ByteBuffer buffer, FrameInfo info, int rotation) {
        this.buffer = buffer;
        this.rowStride = info.getRowStride();
        this.pixelStride = info.getPixelStride();
        this.rotation = rotation;
    }
}
