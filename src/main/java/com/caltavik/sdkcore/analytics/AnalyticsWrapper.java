/*
 * Lower-level logging contract used by AnalyticsEventBuilder: screen views also take the Activity
 * and a class name, and timed events are opened with logTimedEvent and closed with endTimedEvent
 * by name.
 */
package com.caltavik.sdkcore.analytics;

import android.app.Activity;

import java.util.Map;

public interface AnalyticsWrapper {

	void startSession();
	void logEvent(String eventName, Map<String, String> parameters);
    void logEvent(String eventName);
    void logScreenView(Activity activity, String className, String eventName, Map<String, String> parameters);
	void logScreenView(Activity activity, String className, String screenName);
	void logTimedEvent(String eventName, Map<String, String> parameters);
	void logTimedEvent(String eventName);
	void endTimedEvent(String eventName);
}
