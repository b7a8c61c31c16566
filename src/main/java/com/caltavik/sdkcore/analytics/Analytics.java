/*
 * Declares starting a session and logging events and screen views, each optionally with a
 * string-to-string parameter map.
 */
package com.caltavik.sdkcore.analytics;

import java.util.Map;

public interface Analytics {

	void startSession();
	void logEvent(String eventName);
	void logEvent(String eventName, Map<String, String> parameters);
	void logScreenView(String screenName);
	void logScreenView(String screenName, Map<String, String> parameters);
}
