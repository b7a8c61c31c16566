/*
 * A RelativeLayout that inflates the core spinner layout into itself and puts an optional caption
 * on its text view. The caption comes from the text attribute; the context-only constructor leaves
 * it null, which shows an empty caption.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltavik.sdkcore.R;

public class ProgressSpinner extends RelativeLayout {

    private String text;

    public ProgressSpinner(Context context) {
        super(context);
        initView();
    }

    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCustomAttributes(context, attrs);
    }

    public ProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomAttributes(context, attrs);
    }

    public ProgressSpinner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCustomAttributes(context, attrs);
    }

    private void initCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.ProgressSpinner, 0, 0);
        try {
            text = a.getString(R.styleable.ProgressSpinner_text);
        } finally {
            a.recycle();
        }

        // The attribute is read before the view is built so that initView can set the caption.
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the spinner layout as a child of this view.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.core_progress_spinner, this);
        TextView textView = mView.findViewById(R.id.text);

        textView.setText(text);
    }
}
