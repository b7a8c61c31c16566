package com.caltavik.smeco;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.nio.charset.StandardCharsets;

/**
 * Robolectric's WebView drops a form POST; this one keeps what the app posts, and the page it
 * opens joins the history as a loaded page would.
 */
@Implements(WebView.class)
public class ShadowPostingWebView extends ShadowWebView {
    private String postedUrl;
    private String postedData;

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        postedUrl = url;
        postedData = new String(postData, StandardCharsets.UTF_8);
        pushEntryToHistory(url);
    }

    public String getPostedUrl() {
        return postedUrl;
    }

    public String getPostedData() {
        return postedData;
    }
}
