/*
 * Row with a title and a chevron icon, inflated from text_container. The title and the chevron's
 * visibility come from the TitleChevronView XML attributes or from the public setters later.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.smeco.R;

public class TitleChevronView extends BaseCustomView {
    public TitleChevronView(Context context) {
        super(context);
    }

    public TitleChevronView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributes) {
        inflateView(context, R.layout.text_container);
        if (attributes != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.TitleChevronView, 0, 0);
            try {
                String title = a.getString(R.styleable.TitleChevronView_container_text);
                // The chevron stays hidden when the attribute is absent.
                boolean isChevronVisible = a.getBoolean(R.styleable.TitleChevronView_chevron_visible, false);
                setTitle(title);
                setChevronVisible(isChevronVisible);

            } catch (Exception ex) {
                // Errors are printed and swallowed, so a bad attribute leaves the row partly
                // configured instead of failing inflation.
                ex.printStackTrace();
            } finally {
                // Released in finally on both the success and the failure path.
                a.recycle();
            }
        }
    }

    public void setTitle(String title) {
        TextView containerTv = findViewById(R.id.text_container_title);
        containerTv.setText(title);
    }

    public void setChevronVisible(boolean isVisible) {
        ImageView chevron = findViewById(R.id.text_container_chevron);
        // GONE rather than INVISIBLE, so a hidden chevron takes no layout space.
        chevron.setVisibility(isVisible? VISIBLE : GONE);
    }

}
