/*
 * Shows the outage map in a WebViewFragment, loading the URL of the "outageMap" feature from the
 * app config and asking for location permission with a rationale message.
 */
package com.caltavik.smeco.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltavik.sdkcore.fragment.WebViewFragment;
import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.service.ConfigManager;

public class OutageMapFragment extends WebViewFragment {
    public static OutageMapFragment newInstance() {
        return new OutageMapFragment();
    }

    @Override
    public boolean usesLocationPermissions() {
        return true;
    }

    @Override
    public String getUrlForOnCreateView() {
        return (ConfigManager.getInstance((SmecoApp) getActivity().getApplication()).getConfig().getFeatureByName("outageMap")).getUrl();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false for every URL means no navigation is taken over by the fragment.
        return false;
    }

    @Override
    public String locationPermissionRationaleMessage() {
        return getString(R.string.location_permission_rationale);
    }

    @Override
    public void onDestroyView() {
        // A plain WebViewClient replaces the fragment-bound one before super tears down the view.
        detachWebViewClient();
        super.onDestroyView();
    }

    private void detachWebViewClient() {
        // getView can be null if no view was created, and then there is nothing to detach.
        if (getView() == null) {
            return;
        }
        WebView webView = (WebView) getView().findViewById(R.id.webview);
        if (webView != null) {
            webView.setWebViewClient(new WebViewClient());
        }
    }
}
