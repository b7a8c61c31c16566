package com.jalvibex.library;

/**
 * Gate before each call into the video library: isAvailable() tells whether its pixel operations
 * can run. They always can: natively where NativeSupport loaded the library, else through its Java
 * stand-in (video/encoding/JavaPixelOperations).
 */
public final class VideoLibrary {
    private static final VideoLibrary instance = new VideoLibrary();

    private VideoLibrary() {
    }

    public static VideoLibrary get() {
        return instance;
    }

    public boolean isAvailable() {
        return true;
    }
}
