/*
 * A dismissible help banner that inflates a text-and-close-button layout into itself. The banner
 * text doubles as a SharedPreferences key: closing the banner stores false under it, so the banner
 * stays hidden in later inflations. The banner is shown only while that key is unset or true and
 * the show_help_banners resource flag is true. The text "TEST" clears the whole preferences file
 * on every inflation, which brings back every dismissed banner.
 */
package com.caltavik.sdkcore.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltavik.sdkcore.R;

public class IFactorBanner extends FrameLayout {

    private SharedPreferences preferences;
    private TextView bannerTextView;
    private String bannerText;

    /**
     * This constructor inflates nothing and leaves preferences null.
     */
    public IFactorBanner(Context context) {
        super(context);
    }

    public IFactorBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor hides the view first; the visibility is decided again at the end
        // of initCustomAttributes.
        setVisibility(GONE);
        initCustomAttributes(context, attrs);
    }

    public IFactorBanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCustomAttributes(context, attrs);
    }

    public IFactorBanner(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCustomAttributes(context, attrs);
    }

    private void initCustomAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.IFactorBanner, 0, 0);
        try {
            bannerText = a.getString(R.styleable.IFactorBanner_banner_text);
        } finally {
            a.recycle();
        }

        initView(context, bannerText);
    }

    private void initView(Context context, String bannerText) {
        // Passing this as the root attaches the layout as a child of the banner.
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.core_banner_user_help, this);
        bannerTextView = mView.findViewById(R.id.banner_text);
        ImageView closeButton = mView.findViewById(R.id.banner_close);

        setUpBannerTextView(bannerText);
        setUpCloseButton(closeButton);
        setVisibility(context);
    }

    private void setUpCloseButton(ImageView closeButton) {
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without text there is no key, so closing hides only this instance.
                if (bannerText != null) {
                    // false marks the banner as dismissed; a missing key defaults to true when
                    // read.
                    preferences.edit().putBoolean(bannerText, false).apply();
                }
                setVisibility(GONE);
            }
        });
    }

    private void setUpBannerTextView(String bannerText) {
        if (bannerText != null) {
            bannerTextView.setText(bannerText);
        }
    }

    private void setVisibility(Context context) {
        // Assigned here, during construction, so the close listener has preferences by the time a
        // click arrives.
        preferences = context.getSharedPreferences("com.caltavik.sdkcore", Context.MODE_PRIVATE);

        if ("TEST".equals(bannerText)) {
            preferences.edit().clear().apply();
        }

        // Hidden when this text was dismissed or the flag is false; a banner with no text is shown
        // whenever the flag is true.
        setVisibility((bannerText != null && !preferences.getBoolean(bannerText, true))
                || !context.getResources().getBoolean(R.bool.show_help_banners) ? GONE : VISIBLE);
    }
}
