package com.caltavik.smeco.service;

import android.content.Context;

import com.caltavik.sdkcore.analytics.AnalyticsWrapper;
import com.caltavik.sdkcore.analytics.FlurryAnalyticsWrapper;
import com.caltavik.smeco.SmecoApp;

public class AnalyticsManager {
    private static AnalyticsWrapper instance;

    /**
     * Lazily builds one shared wrapper. The application context must be a SmecoApp, else a
     * ClassCastException is thrown.
     */
    public static synchronized AnalyticsWrapper getInstance(Context context) {
        if (instance == null) {
            instance = createFlurryInstance((SmecoApp) context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Drops the cached wrapper so the next getInstance rereads the Flurry key and release flag.
     */
    public static synchronized void reload() {
        instance = null;
    }

    private static AnalyticsWrapper createFlurryInstance(final SmecoApp application) {
        String flurryAPIKey = ConfigManager.getInstance(application).getConfig().getFlurryAPIKey();
        boolean release = application.isRelease();
        return new FlurryAnalyticsWrapper(application, flurryAPIKey, release);
    }
}
