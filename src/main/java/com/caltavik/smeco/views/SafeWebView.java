/*
 * WebView whose every constructor passes the superclass the application context whenever
 * getApplicationContext returns one, instead of the context it was given, such as an inflating
 * Activity.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that is created with the application context when one is available.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(resolveContext(context));
    }

    public SafeWebView(Context context, AttributeSet attrs) {
        super(resolveContext(context), attrs);
    }

    public SafeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(resolveContext(context), attrs, defStyleAttr);
    }

    public SafeWebView(Context context,
                       AttributeSet attrs,
                       int defStyleAttr,
                       int defStyleRes) {
        super(resolveContext(context), attrs, defStyleAttr, defStyleRes);
    }

    private static Context resolveContext(Context context) {
        Context appContext = context.getApplicationContext();
        // Keeps the given context when getApplicationContext returns null.
        return appContext != null ? appContext : context;
    }
}
