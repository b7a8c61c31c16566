package com.caltavik.smeco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;

/**
 * Base of the app's compound views. The XML constructor calls init with the view's attributes; a
 * subclass inflates its layout there through inflateView.
 */
public abstract class BaseCustomView extends FrameLayout {

    public BaseCustomView(Context context) {
        super(context);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    protected abstract void init(Context context, AttributeSet attributes);

    /**
     * Replaces the view's children with the given layout, so a second init call does not add it
     * twice.
     */
    protected void inflateView(Context context, @LayoutRes int layoutId) {
        removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, this, true);
    }
}
