/*
 * Shows the payment page for users who are not signed in, inside the SDK's web view fragment. The
 * URL comes from the app config's "payments" feature, every link keeps loading inside the web
 * view, and the web view client is replaced when the view is destroyed. Location permissions are
 * turned off for this page.
 */
package com.caltavik.smeco.fragment;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.caltavik.sdkcore.fragment.WebViewFragment;
import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.service.ConfigManager;

public class UnAuthPaymentWebViewFragment extends WebViewFragment {

    public static final String UNAUTHENTICATED_URL_KEY = "unauthenticatedUrl";

    WebView paymentsWebView;

    public static UnAuthPaymentWebViewFragment newInstance() {
        UnAuthPaymentWebViewFragment fragment = new UnAuthPaymentWebViewFragment();
        return fragment;
    }

    public UnAuthPaymentWebViewFragment() {
    }

    @Override
    public String getUrlForOnCreateView() {
        // This needs an attached activity whose application is a SmecoApp, and a config that
        // contains the "payments" feature, because every step of the chain is dereferenced without
        // checks.
        String unauthenticatedUrl = ConfigManager.getInstance((SmecoApp) getActivity().getApplication()).getConfig()
                .getFeatureByName("payments").getValueForKey(UNAUTHENTICATED_URL_KEY);
        return unauthenticatedUrl;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Returning false lets the web view load every URL itself instead of handing it to another
        // app.
        return false;
    }

    @Override
    public void onDestroyView() {
        detachWebViewClient();
        super.onDestroyView();
    }

    /**
     * Swapping in a plain WebViewClient stops the previous client's callbacks from reaching this
     * fragment once its view is going away. Without a view there is nothing to detach.
     */
    private void detachWebViewClient() {
        if (getView() == null) {
            return;
        }
        WebView paymentsWebView = (WebView) getView().findViewById(R.id.webview);
        if (paymentsWebView != null) {
            paymentsWebView.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    public boolean usesLocationPermissions() {
        return false;
    }

    @Override
    public String locationPermissionRationaleMessage() {
        // Location is not used, so there is no rationale text.
        return null;
    }
}
