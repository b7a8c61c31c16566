/*
 * Inflates contact_us_view and fills its header text, detail text and icon from the ContactUsView
 * XML attributes. Without attributes the layout stays as inflated.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.smeco.R;

public class ContactUsView extends BaseCustomView {
    public ContactUsView(Context context) {
        super(context);
    }

    public ContactUsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        inflateView(context,R.layout.contact_us_view);
        if (attrs != null) {
            // Resolves values through the theme so attribute references work; the two zeros mean
            // no default style attribute and no default style resource.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ContactUsView, 0, 0);
            try {
                String dashboardTitle = a.getString(R.styleable.ContactUsView_contact_header);
                String contactDetail = a.getString(R.styleable.ContactUsView_contact_detail);
                // A missing icon falls back to the app icon, while a missing header or detail
                // comes back null and shows as empty text.
                int iconImageId = a.getResourceId(R.styleable.ContactUsView_contact_icon, R.mipmap.ic_app_icon);

                setHeaderAndDetail(dashboardTitle, contactDetail);
                setIconImage(iconImageId);

            } catch (Exception ex) {
                // Any failure while applying values is printed and swallowed, so the view keeps
                // whatever was set before the error.
                ex.printStackTrace();
            } finally {
                // Recycled in finally so the TypedArray is released even when applying values
                // throws.
                a.recycle();
            }
        }
    }

    private void setHeaderAndDetail(String header, String detail) {
        TextView contactHeader = findViewById(R.id.contact_header);
        TextView contactDetail = findViewById(R.id.contact_detail);
        contactHeader.setText(header);
        contactDetail.setText(detail);
    }

    private void setIconImage(int imageId) {
        ImageView icon = findViewById(R.id.contact_icon);
        icon.setImageResource(imageId);
    }
}
