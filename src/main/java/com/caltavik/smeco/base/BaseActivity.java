package com.caltavik.smeco.base;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavik.smeco.analytics.AnalyticsManager;

/**
 * All activities have access to these methods.
 */
public class BaseActivity extends AppCompatActivity {

    public void logAnalyticsEvent(String eventName) {
        AnalyticsManager.getInstance(this).logEvent(eventName);
    }
}
