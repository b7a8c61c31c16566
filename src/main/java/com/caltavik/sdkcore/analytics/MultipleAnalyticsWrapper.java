/*
 * Passes every AnalyticsWrapper call on to an array of wrappers, so several of them can be driven
 * through one object. Each method walks the array in the order the wrappers were given and
 * forwards its arguments unchanged. The same parameter map instance therefore reaches every
 * wrapper. A wrapper that throws ends the loop, so the wrappers after it miss that call.
 */
package com.caltavik.sdkcore.analytics;

import android.app.Activity;

import java.util.Map;

public class MultipleAnalyticsWrapper implements AnalyticsWrapper {

	/**
	 * The array is kept as passed in, not copied. An empty array turns every call into a no-op,
	 * while a null array makes each call throw NullPointerException.
	 */
	private AnalyticsWrapper[] analyticsWrappers;

	public MultipleAnalyticsWrapper(AnalyticsWrapper... wrappers) {

		analyticsWrappers = wrappers;
	}

	@Override
	public void startSession() {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.startSession();
		}
	}

	@Override
	public void logEvent(String eventName, Map<String, String> parameters) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logEvent(eventName, parameters);
		}
	}

	@Override
	public void logEvent(String eventName) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logEvent(eventName);
		}
	}

	@Override
	public void logScreenView(Activity activity, String className, String eventName, Map<String, String> parameters) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logScreenView(activity, className, eventName, parameters);
		}
	}

	@Override
	public void logScreenView(Activity activity, String className, String screenName) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logScreenView(activity, className, screenName);
		}
	}

	@Override
	public void logTimedEvent(String eventName, Map<String, String> parameters) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logTimedEvent(eventName, parameters);
		}
	}

	@Override
	public void logTimedEvent(String eventName) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.logTimedEvent(eventName);
		}
	}

	@Override
	public void endTimedEvent(String eventName) {

		for (AnalyticsWrapper wrapper : analyticsWrappers) {
			wrapper.endTimedEvent(eventName);
		}
	}

	/**
	 * Replaces the whole set; nothing is merged with the previous wrappers.
	 */
	public void setAnalyticsWrappers(AnalyticsWrapper... analyticsWrappers) {

		this.analyticsWrappers = analyticsWrappers;
	}

}
