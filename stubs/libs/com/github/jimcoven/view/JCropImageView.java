// Stand-in for the JCropImageView library, which no registry here serves: an ImageView that scales
// its image to fill the view's width or height and crops the rest at the chosen edge. Own code, only
// the members sdkcore's Carousel calls.
package com.github.jimcoven.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class JCropImageView extends ImageView {

    /** NONE keeps ImageView's own scaling; FIT_WIDTH and FIT_HEIGHT fill that side and crop the other. */
    public static final class CropType {
        public static final int NONE = 0;
        public static final int FIT_WIDTH = 1;
        public static final int FIT_HEIGHT = 2;
    }

    /** Which part of the cropped side stays in view: its start (top/left), centre or end. */
    public static final class CropAlign {
        public static final int ALIGN_CENTER = 0;
        public static final int ALIGN_START = 1;
        public static final int ALIGN_END = 2;
    }

    private int cropType = CropType.NONE;
    private int cropAlign = CropAlign.ALIGN_CENTER;

    public JCropImageView(Context context) {
        super(context);
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        updateMatrix();
    }

    public void setCropAlign(int cropAlign) {
        this.cropAlign = cropAlign;
        updateMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    private void updateMatrix() {
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (cropType == CropType.NONE || drawable == null || drawable.getIntrinsicWidth() <= 0
                || drawable.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        float scale = cropType == CropType.FIT_WIDTH
                ? (float) viewWidth / drawable.getIntrinsicWidth()
                : (float) viewHeight / drawable.getIntrinsicHeight();
        float dx = cropType == CropType.FIT_HEIGHT ? offset(viewWidth - drawable.getIntrinsicWidth() * scale) : 0;
        float dy = cropType == CropType.FIT_WIDTH ? offset(viewHeight - drawable.getIntrinsicHeight() * scale) : 0;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
    }

    /** extra is the free (positive) or cropped (negative) length of the side that is not filled. */
    private float offset(float extra) {
        if (cropAlign == CropAlign.ALIGN_START) {
            return 0;
        }
        return cropAlign == CropAlign.ALIGN_END ? extra : extra / 2;
    }
}
