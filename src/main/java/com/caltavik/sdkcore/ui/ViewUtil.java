/*
 * Resolves theme attributes on the context's theme and applies the resulting color to a drawable
 * or an ImageView, or returns the resource id the attribute points at.
 */
package com.caltavik.sdkcore.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

/**
 * Tints and backgrounds taken from theme attributes.
 */
public class ViewUtil {

    public static void setColorFilterFromAttr(Context context, Drawable drawable, int attr) {
        // SRC_ATOP paints the color only where the drawable is opaque, so its shape and
        // transparency are kept.
        drawable.setColorFilter(getColorFromAttr(context, attr), PorterDuff.Mode.SRC_ATOP);
    }

    public static void setColorFilterFromAttr(Context context, ImageView imageView, int attr) {
        imageView.setColorFilter(getColorFromAttr(context, attr));
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    /**
     * The resource the theme attribute points at, or 0 when the theme gives a literal value.
     */
    public static int getResourceIdFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        // Passing true follows attribute references down to the final resource.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.resourceId;
    }

    private static int getColorFromAttr(Context context, int attr) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attr, value, true);
        // An attribute that names a color resource is read through ContextCompat. A literal color
        // in the theme has resourceId 0 and its ARGB value in data.
        return value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data;
    }
}
