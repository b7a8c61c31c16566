/*
 * Shows an FAQ page in a WebViewFragment, taking the URL from the arguments set by newInstance and
 * asking for no location permission.
 */
package com.caltavik.notifiui.fragment;

import android.os.Bundle;
import android.webkit.WebView;

import com.caltavik.sdkcore.fragment.WebViewFragment;

public class AlertsFaqFragment extends WebViewFragment {
    /**
     * Argument key built from the simple class name plus "#url".
     */
    private static final String URL_PARAM = AlertsFaqFragment.class.getSimpleName()+"#url";

    public static AlertsFaqFragment newInstance(String url) {
        AlertsFaqFragment frag = new AlertsFaqFragment();
        Bundle b= new Bundle();
        b.putString(URL_PARAM, url);
        frag.setArguments(b);
        return frag;
    }

    @Override
    public String locationPermissionRationaleMessage() {
        // No rationale text is needed, since usesLocationPermissions returns false.
        return null;
    }

    @Override
    public String getUrlForOnCreateView() {
        return getArguments().getString(URL_PARAM);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public boolean usesLocationPermissions() {
        return false;
    }
}
