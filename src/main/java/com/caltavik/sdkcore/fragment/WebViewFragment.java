/*
 * Sets up the layout with JavaScript and DOM storage on, enables geolocation according to
 * usesLocationPermissions, and sends URL loading decisions to the subclass before loading
 * getUrlForOnCreateView. Page location prompts go through onLocationRequested. When the permission
 * must still be requested, the origin and callback wait in fields until onRequestPermissionsResult
 * answers them. Only one prompt is held at a time, and a new one replaces an unanswered one.
 */
package com.caltavik.sdkcore.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.R;
import com.caltavik.sdkcore.ui.DialogUtil;

/**
 * Shows one page in the core_webview layout (views webview and progress_bar), with the progress
 * bar up while a page loads. A page asking for the location gets it only from a subclass that uses
 * location permissions, and only once the user grants the permission, after the rationale when
 * Android asks for one.
 */
public abstract class WebViewFragment extends Fragment {

    /**
     * This request code ties the permission request to its result in onRequestPermissionsResult.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 4242;
    private static final String LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Set in onCreateView and shown or hidden by the WebViewClient as pages start and finish.
     */
    private View progressBar;
    private String geolocationOrigin;
    /**
     * Holds a page's unanswered location prompt while a permission request is outstanding. It is
     * cleared once answered.
     */
    private GeolocationPermissions.Callback geolocationCallback;

    public abstract String getUrlForOnCreateView();

    /**
     * Return true to keep the WebView from loading the url itself.
     */
    public abstract boolean shouldOverrideUrlLoading(WebView view, String url);

    public abstract boolean usesLocationPermissions();

    public abstract String locationPermissionRationaleMessage();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.core_webview, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        WebView webView = view.findViewById(R.id.webview);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setGeolocationEnabled(usesLocationPermissions());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true from the subclass keeps the WebView from loading the URL.
                return WebViewFragment.this.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                onLocationRequested(origin, callback);
            }
        });
        // The URL loads each time a view is created, so a recreated view starts a fresh load.
        webView.loadUrl(getUrlForOnCreateView());
        return view;
    }

    private void onLocationRequested(String origin, GeolocationPermissions.Callback callback) {
        if (!usesLocationPermissions()) {
            // The false retain flag means the WebView does not remember the answer and may ask
            // again.
            callback.invoke(origin, false, false);
        } else if (ContextCompat.checkSelfPermission(requireContext(), LOCATION_PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(origin, true, false);
        } else {
            // Answered in onRequestPermissionsResult.
            geolocationOrigin = origin;
            geolocationCallback = callback;
            if (shouldShowRequestPermissionRationale(LOCATION_PERMISSION)) {
                // The dialog's OK action starts the permission request, so the request waits until
                // the user dismisses the rationale.
                DialogUtil.createOkDialog(requireContext(), null, locationPermissionRationaleMessage(),
                        this::requestLocationPermission);
            } else {
                requestLocationPermission();
            }
        }
    }

    private void requestLocationPermission() {
        // The result arrives in onRequestPermissionsResult with LOCATION_PERMISSION_REQUEST.
        requestPermissions(new String[]{LOCATION_PERMISSION}, LOCATION_PERMISSION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST && geolocationCallback != null) {
            // An empty grantResults array counts as denied.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            geolocationCallback.invoke(geolocationOrigin, granted, false);
            // Cleared so that a later result with the same code and no waiting prompt is ignored.
            geolocationCallback = null;
        }
    }
}
