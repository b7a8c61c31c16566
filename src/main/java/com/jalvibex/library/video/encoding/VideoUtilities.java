/*
 * Static JNI wrappers for video frame conversion, scaling and rect hiding. Each public wrapper
 * first checks VideoLibrary.get().isAvailable() and skips the work when it is false. It then calls
 * the native method and catches UnsatisfiedLinkError, logging it under logTag instead of letting
 * it reach the caller. The Integer wrappers return null in both skip cases, while
 * fillScaledBufferSafely returns nothing, so its callers cannot tell whether it ran.
 * rotateFrame3To4BytesPixel is exposed directly without either guard.
 */
package com.jalvibex.library.video.encoding;

import com.jalvibex.library.Logger;
import com.jalvibex.library.NativeSupport;
import com.jalvibex.library.VideoLibrary;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public abstract class VideoUtilities {
    private static final String logTag = "VideoUtilities";

    /**
     * Returns the native result, or null when VideoLibrary.get().isAvailable() is false or the
     * native library is not linked, so callers can tell "not run" apart from any int result.
     */
    public static Integer convertFrame(ByteBuffer inBuffer, int inBufferSize, ByteBuffer outBuffer, int outBufferSize, int orientation, int flipVertical, int flipHorizontal, int flipDiagonal) {
        if(!VideoLibrary.get().isAvailable()) {
            return null;
        }

        try {
            return convertVideoFrame(inBuffer, inBufferSize, outBuffer, outBufferSize, orientation, flipVertical, flipHorizontal, flipDiagonal);
        } catch (UnsatisfiedLinkError e) {
            Logger.error(logTag, "Failed to convert video frames", e);

            return null;
        }
    }

    /**
     * Returns null in the same two cases as convertFrame, otherwise the native int unchanged.
     */
    public static Integer convertFrameFlex(ByteBuffer inBuffer, int inBufferSize, ByteBuffer outBuffer, int outBufferSize, int standartSize, int scaleWidth, int scaleHeight, int convert, int sharpen) {
        if(!VideoLibrary.get().isAvailable()) {
            return null;
        }

        try {
            return convertVideoFrameFlex(inBuffer, inBufferSize, outBuffer, outBufferSize, standartSize, scaleWidth, scaleHeight, convert, sharpen);
        } catch (UnsatisfiedLinkError e) {
            Logger.error(logTag, "Failed to convert video frames", e);

            return null;
        }
    }

    /**
     * Same null-on-gate and null-on-unlinked rules as convertFrame. Without the native library the
     * Java stand-in hides the rects.
     */
    public static Integer hideRectsSafely(ByteBuffer buffer, int bufferLength, IntBuffer rects, int rectsLenght, int scale, int channels) {
        if(!VideoLibrary.get().isAvailable()) {
            return null;
        }

        try {
            // Checked on every call, so this wrapper, unlike the others, switches between native
            // and Java work without callers knowing which ran.
            if (!NativeSupport.isLoaded) {
                return JavaPixelOperations.hideRects(buffer, bufferLength, rects, rectsLenght, scale, channels);
            }
            return hideRects(buffer, bufferLength, rects, rectsLenght, scale, channels);
        } catch (UnsatisfiedLinkError e) {
            Logger.error(logTag, "Failed to hide rects", e);

            return null;
        }
    }

    /**
     * With no return value, a gated or unlinked call leaves dstBuffer untouched by this method and
     * gives the caller no signal.
     */
    public static void fillScaledBufferSafely(int srcWidth, int srcHeight, ByteBuffer srcBuffer, int srcBufferSize, int dstWidth, int dstHeight, ByteBuffer dstBuffer, int dstBufferSize, int packSize, boolean bgr, int orientation) {
        if(!VideoLibrary.get().isAvailable()) {
            return;
        }

        try {
            // The native side takes bgr as an int, so true is sent as 1 and false as 0.
            fillScaledBuffer(srcWidth, srcHeight, srcBuffer, srcBufferSize, dstWidth, dstHeight, dstBuffer, dstBufferSize, packSize, bgr ? 1 : 0, orientation);
        } catch (UnsatisfiedLinkError e) {
            Logger.error(logTag, "Failed to fill the scaled buffer", e);
        }
    }

    /**
     * These private natives are bound from the loaded native library on first call; a missing
     * symbol throws UnsatisfiedLinkError, which the public wrappers above catch.
     */
    private static native int convertVideoFrame(ByteBuffer inBuffer, int inBufferSize, ByteBuffer outBuffer, int outBufferSize, int orientation, int flipVertical, int flipHorizontal, int flipDiagonal);
    private static native int convertVideoFrameFlex(ByteBuffer inBuffer, int inBufferSize, ByteBuffer outBuffer, int outBufferSize, int standartSize, int scaleWidth, int scaleHeight, int convert, int sharpen);

    private static native int hideRects(ByteBuffer buffer, int bufferLength, IntBuffer rects, int rectsLenght, int scale, int channels);

    private static native void fillScaledBuffer(int srcWidth, int srcHeight, ByteBuffer srcBuffer, int srcBufferSize, int dstWidth, int dstHeight, ByteBuffer dstBuffer, int dstBufferSize, int packSize, int bgr, int orientation);

    /**
     * Public and unguarded: callers get no isAvailable check, and an unlinked symbol throws
     * UnsatisfiedLinkError straight to them.
     */
    public static native void rotateFrame3To4BytesPixel(long hfout_frame, int width, int height, ByteBuffer buffer);
}
