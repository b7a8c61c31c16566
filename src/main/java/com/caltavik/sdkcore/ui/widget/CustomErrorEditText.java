/*
 * An EditText that marks an error by swapping its background for a red border drawable instead of
 * showing the platform's error popup. Both setError overloads send the text to setCustomError,
 * which ignores the icon. Setting null restores the background captured at construction, and
 * getError returns the stored text.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.ViewUtil;

public class CustomErrorEditText extends EditText {

    private Drawable drawable;
    private CharSequence error;

    public CustomErrorEditText(Context context) {
        super(context);
        init();
    }

    public CustomErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CustomErrorEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        // Captured before any error is set, so that clearing an error restores the original look.
        // The left padding of 7 is in raw pixels.
        drawable = this.getBackground();
        setPadding(7,0,0,0);
    }

    @Override
    public void setError(final CharSequence error, Drawable icon) {
        setCustomError(error);
    }

    @Override
    public void setError(final CharSequence error) {
        setCustomError(error);
    }

    /**
     * Any non-null text, even an empty one, shows the red border.
     */
    public void setCustomError(final CharSequence error) {
        this.error = error;
        if (this.error == null) {
            ViewUtil.setBackgroundDrawable(this, drawable);
        } else {
            this.setBackgroundResource(R.drawable.border_red);
        }
    }

    @Override
    public CharSequence getError() {
        return error;
    }
}
