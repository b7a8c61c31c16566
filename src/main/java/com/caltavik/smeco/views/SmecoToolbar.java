/*
 * Toolbar that shows its title in a custom TextView with id toolbar_title and blanks the built-in
 * title, so only one title is drawn.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.caltavik.smeco.R;

public class SmecoToolbar extends Toolbar {

    private TextView titleView;

    public SmecoToolbar(Context context) {
        super(context);
    }

    public SmecoToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Both setTitle overrides use this view, so they need inflation to have finished.
        titleView = findViewById(R.id.toolbar_title);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle("");
        // A null title leaves the custom view's current text as it is, while the built-in title is
        // still cleared.
        if (title != null){
            titleView.setText(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle("");
        titleView.setText(getContext().getString(resId));
    }
}
