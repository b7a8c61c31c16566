/*
 * Drawer menu row built from one TextView in drawer_menu_item. Its title and a leading icon come
 * from the DrawerMenuItemView XML attributes.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.caltavik.smeco.R;

public class DrawerMenuItemView extends BaseCustomView {
    public DrawerMenuItemView(Context context) {
        super(context);
    }

    public DrawerMenuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributes) {
        inflateView(context, R.layout.drawer_menu_item);
        if (attributes != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.DrawerMenuItemView, 0, 0);
            try {
                String title = a.getString(R.styleable.DrawerMenuItemView_drawer_menu_title);
                // A missing icon falls back to the app icon, so every row configured from XML gets
                // a start icon.
                int startIcon = a.getResourceId(R.styleable.DrawerMenuItemView_drawer_menu_icon, R.mipmap.ic_app_icon);
                setTitle(title);
                setIconImage(startIcon);

            } catch (Exception ex) {
                // Failures are printed and swallowed, leaving the row with whatever was set before
                // the error.
                ex.printStackTrace();
            } finally {
                a.recycle();
            }
        }
    }

    private void setTitle(String title) {
        TextView titleTv = findViewById(R.id.drawer_menu_item_title);
        titleTv.setText(title);
    }

    private void setIconImage(int imageId) {
        TextView titleTv = findViewById(R.id.drawer_menu_item_title);
        // Puts the drawable at the start edge of the title TextView itself (left in left-to-right
        // layouts, right in right-to-left) at its intrinsic size. The zeros leave the top, end and
        // bottom without a drawable.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(titleTv, imageId,0,0,0);
    }
}
