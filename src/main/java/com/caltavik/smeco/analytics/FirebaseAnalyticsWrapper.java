/*
 * Implements the app's analytics interface on top of Firebase Analytics. startSession obtains the
 * FirebaseAnalytics instance, and every logging method, including the deprecated screen-view and
 * timed-event ones, ends as a Firebase event named by its string argument. Logging needs
 * startSession first, because before that the field is null and the resulting exception is caught
 * and logged rather than thrown.
 */
package com.caltavik.smeco.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.caltavik.sdkcore.analytics.AnalyticsWrapper;

import java.util.Map;

public class FirebaseAnalyticsWrapper implements AnalyticsWrapper {
    /**
     * Null until startSession succeeds.
     */
    private FirebaseAnalytics firebaseAnalytics;
    private Context context;

    public FirebaseAnalyticsWrapper(Context context) {
        this.context = context;
    }

    @Override
    public void startSession() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        } catch (Exception e) {
            Log.e("Firebase init Failed", e.toString());
        }
    }

    @Override
    public void logEvent(String eventName) {
        try {
            firebaseAnalytics.logEvent(eventName, null);
        } catch (Exception e) {
            Log.e("Firebase Logging Failed", e.toString());
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> params) {
        // Null or empty params fall back to the one-argument overload, which sends the event
        // without a bundle.
        if (params != null && !params.isEmpty()) {
            Bundle bundle = new Bundle();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each entry becomes a string extra, so the map {"screen":"home"} gives a bundle
                // with one string under "screen".
                bundle.putString(entry.getKey(), entry.getValue());
            }
            try {
                firebaseAnalytics.logEvent(eventName,  bundle);
            } catch (Exception e) {
                Log.e("Firebase Logging Failed", e.toString());
            }
        } else {
            logEvent(eventName);
        }

    }

    @Deprecated
    @Override
    public void logScreenView(Activity timedActivity, String currentActivity, String screenName, Map<String, String> params) {
        logEvent(screenName);
    }
    @Deprecated
    @Override
    public void logScreenView(Activity timedActivity, String currentActivity, String screenName) {
        logEvent(screenName);
    }

    @Deprecated
    @Override
    public void logTimedEvent(String eventName, Map<String, String> params) {
        //Params are dropped; timed events are logged as plain events
        logTimedEvent(eventName);
    }
    @Deprecated
    @Override
    public void logTimedEvent(String eventName) {
        logEvent(eventName);
    }

    @Deprecated
    @Override
    public void endTimedEvent(String timedEventName) {
        // Ending a timed event logs another event with the same name, so no duration is recorded.
        logEvent(timedEventName);

    }
}
