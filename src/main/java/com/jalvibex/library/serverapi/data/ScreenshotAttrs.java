package com.jalvibex.library.serverapi.data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Size of a report's screenshot and whether the user drew on it; the pixels stay in storage.
 */
public class ScreenshotAttrs implements Serializable {
    public final int Width;
    public final int Height;
    public final boolean Annotated;

    public ScreenshotAttrs(Bitmap screenshot, boolean annotated) {
        Width = screenshot.getWidth();
        Height = screenshot.getHeight();
        Annotated = annotated;
    }
}
