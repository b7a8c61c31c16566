package com.jalvibex.library;

/**
 * Layout of a frame buffer: bytes per row and per pixel.
 */
public class FrameInfo {
    private final int rowStride;
    private final int pixelStride;

    public FrameInfo(int rowStride, int pixelStride) {
        this.rowStride = rowStride;
        this.pixelStride = pixelStride;
    }

    public int getRowStride() {
        return rowStride;
    }

    public int getPixelStride() {
        return pixelStride;
    }
}
