package com.jalvibex.library;

import android.graphics.Rect;

/**
 * An area to black out, in screen pixels, with the clip of its scrolling parent if it has one.
 */
public class PrivacyRegion {
    public Rect bounds;
    public Integer clipTop;
    public Integer clipBottom;
    public Integer clipRight;
    public Integer clipLeft;
    public Integer topOffset;
    public boolean ignoreClipLeft;

    public PrivacyRegion(Rect bounds) {
        this.bounds = bounds;
    }
}
