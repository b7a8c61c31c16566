/*
 * Dashboard tile whose title text, title color and icon come from the DashboardIcon XML attributes
 * and are applied to a layout inflated from dashboard_icon. Both constructors run init, and
 * without attributes the layout stays as inflated.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.smeco.R;

public class DashboardIcon extends BaseCustomView {

    public DashboardIcon(Context context) {
        super(context);
        init(context, null);
    }

    public DashboardIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attributes) {
        inflateView(context, R.layout.dashboard_icon);

        if (attributes != null) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributes, R.styleable.DashboardIcon, 0, 0);
            try {
                String dashboardTitle = a.getString(R.styleable.DashboardIcon_dashboard_title);
                // The color is read as an integer and defaults to white when the attribute is
                // absent.
                int titleTextColor = a.getInteger(R.styleable.DashboardIcon_dashboard_title_color, getResources().getColor(android.R.color.white));
                // A missing icon falls back to the app icon, so every tile configured from XML
                // shows an image.
                int iconImageId = a.getResourceId(R.styleable.DashboardIcon_dashboard_icon, R.mipmap.ic_app_icon);

                setTitle(dashboardTitle, titleTextColor);
                setIconImage(iconImageId);

            } catch (Exception ex) {
                // Errors are printed and swallowed, so a bad attribute leaves the tile partly
                // configured instead of failing inflation.
                ex.printStackTrace();
            } finally {
                // Released in finally whether or not applying the values succeeded.
                a.recycle();
            }
        }
    }

    private void setTitle(String title, int titleTextColor) {
        TextView titleTv = findViewById(R.id.dashboard_title);
        titleTv.setTextColor(titleTextColor);
        titleTv.setText(title);
    }

    private void setIconImage(int imageId) {
        ImageView icon = findViewById(R.id.dashboard_icon);
        icon.setImageResource(imageId);
    }
}
