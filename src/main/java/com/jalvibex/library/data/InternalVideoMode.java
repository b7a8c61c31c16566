package com.jalvibex.library.data;

/**
 * How frames are captured: None records no video, V1 draws the window views, V2 uses media
 * projection, V3 copies the windows with PixelCopy.
 */
public enum InternalVideoMode {
    None,
    V1,
    V2,
    V3;

    public boolean hasVideo() {
        return this != None;
    }
}
