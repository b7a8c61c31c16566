/*
 * Saves a Paint's color, style and stroke width at construction and writes those three back on
 * restore; any other setting changed in between stays as changed.
 */
package com.jalvibex.library.ui;

import android.graphics.Paint;

final class PaintSnapshot {
    private final Paint paint;
    private final int color;
    private final Paint.Style style;
    private final float strokeWidth;

    public PaintSnapshot(Paint paint) {
        this.paint = paint;
        this.color = paint.getColor();
        this.style = paint.getStyle();
        this.strokeWidth = paint.getStrokeWidth();
    }

    public void restore() {
        this.paint.setColor(color);
        this.paint.setStyle(style);
        this.paint.setStrokeWidth(strokeWidth);
    }
}
