/*
 * Holds a single lazily created analytics wrapper for the app, built from the application context
 * and backed by Firebase. Both methods are synchronized, so concurrent first calls create only one
 * instance. reload drops the instance so the next getInstance builds a new one.
 */
package com.caltavik.smeco.analytics;

import android.content.Context;

import com.caltavik.sdkcore.analytics.AnalyticsWrapper;
import com.caltavik.smeco.SmecoApp;

public class AnalyticsManager {
    private static AnalyticsWrapper instance;

    public static synchronized AnalyticsWrapper getInstance(Context context) {
        if (instance == null) {
            SmecoApp app = (SmecoApp) context.getApplicationContext();
            instance = createAnalyticsInstance(app);
        }
        return instance;
    }

    public static synchronized void reload() {
        instance = null;
    }

    private static AnalyticsWrapper createAnalyticsInstance(SmecoApp app) {
        return new FirebaseAnalyticsWrapper(app);
    }
}
