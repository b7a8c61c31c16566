/*
 * Sizes an image view so its two sides keep a set width-to-height ratio. setLayoutParams picks
 * which side is given exactly and which one follows, and setAspectRatio stores the ratio and
 * requests a new layout. onMeasure turns both into exact measure specs, and a ratio of zero or
 * below leaves the standard image view measuring in place.
 */
package com.jalvibex.library.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

final class AspectRatioImageView extends ImageView {
    private float aspectRatio = 0.0f;
    // 0: width is exact and height follows it; 1: height is exact and width follows it
    private int measureMode = -1;

    public AspectRatioImageView(Context context) {
        super(context);
    }

    /**
     * Mode 0 gets the height by truncating width over ratio, so 300 px at 1.5 gives 200. Mode 1
     * widens from the height, but if that overflows the offered width it keeps the width and
     * shrinks the height instead: height 200 at ratio 2 wants 400, and with 300 offered it becomes
     * 300 by 150.
     */
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio <= 0.0f) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (measureMode == 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            if (widthMeasureSpec != 0) {
                height = size != 0 ? (int) (size / aspectRatio) : 0;
            }
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        } else if (measureMode == 1) {
            int scaledWidth = Math.round(height * aspectRatio);
            if (scaledWidth > size) {
                height = Math.round(size / aspectRatio);
            } else {
                size = scaledWidth;
            }
            super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Exact width with wrapped height selects mode 0, the reverse selects mode 1, and anything
        // else throws.
        if (layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            this.measureMode = 0;
        } else if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            throw new IllegalArgumentException("You must set a exact value to width/height, and set WRAP_CONTENT to another");
        } else {
            this.measureMode = 1;
        }
        super.setLayoutParams(layoutParams);
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }
}
