package com.jalvibex.library.video.encoding;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

/**
 * Stand-in for the native library's video pixel operations: the library's .so is built for devices
 * and is not in this source tree, so where NativeSupport could not load it, VideoUtilities runs
 * these plain Java forms instead.
 */
final class JavaPixelOperations {
    private JavaPixelOperations() {
    }

    /**
     * Blacks out (opaque black) each rect of the frame in place. rects holds four ints per rect, in
     * pixels: left, right, top, bottom; a row of the frame is rowStride bytes of pixelStride-byte
     * pixels. Returns the number of rects.
     */
    static int hideRects(ByteBuffer buffer, int bufferLength, IntBuffer rects, int rectCount, int rowStride, int pixelStride) {
        nextRect:
        for (int r = 0; r < rectCount; r++) {
            int left = Math.max(0, rects.get(r * 4));
            int right = Math.min(rowStride / pixelStride, rects.get(r * 4 + 1));
            int top = Math.max(0, rects.get(r * 4 + 2));
            int bottom = rects.get(r * 4 + 3);
            for (int y = top; y < bottom; y++) {
                for (int x = left; x < right; x++) {
                    int at = y * rowStride + x * pixelStride;
                    if (at + pixelStride > bufferLength) {
                        continue nextRect;
                    }
                    for (int i = 0; i < pixelStride; i++) {
                        buffer.put(at + i, (byte) (pixelStride == 4 && i == 3 ? 0xFF : 0));
                    }
                }
            }
        }
        return rectCount;
    }
}
