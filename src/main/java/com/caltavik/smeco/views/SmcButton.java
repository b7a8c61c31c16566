package com.caltavik.smeco.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * The app's button, styled by the app theme.
 */
public class SmcButton extends MaterialButton {

    public SmcButton(Context context) {
        super(context);
    }

    public SmcButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
