/*
 * Collects an event name, a screen name and string parameters through chained calls, resolving
 * both names from string resources with the stored context, then hands them to the wrapper.
 * logEvent adds the screen name as a "Screen" parameter, while logScreenView sends the screen name
 * itself as the event name.
 */
package com.caltavik.notifiui.util;

import android.app.Activity;
import android.content.Context;

import com.caltavik.sdkcore.analytics.AnalyticsWrapper;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventBuilder {
  private AnalyticsWrapper wrapper;
  private Context context;
  private Activity activity;
  private String screenName;
  private String className;
  private String eventName;

  private Map<String, String> parameters;

  public AnalyticsEventBuilder(Context c, AnalyticsWrapper w) {
    this.context = c;
    this.wrapper = w;
  }

  public AnalyticsEventBuilder screenName(int screenNameRes) {
    this.screenName = context.getString(screenNameRes);
    return this;
  }

  public AnalyticsEventBuilder screenName(Activity activity, String className, int screenNameRes) {
    this.screenName = context.getString(screenNameRes);
    this.activity = activity;
    this.className = className;
    return this;
  }

  public AnalyticsEventBuilder eventName(int eventNameRes) {
    this.eventName = context.getString(eventNameRes);
    return this;
  }


  public AnalyticsEventBuilder addParameter(String key, String value) {
    getParameters().put(key, value);
    return this;
  }

  public void logEvent() {
    if (this.screenName != null) {
      getParameters().put("Screen", screenName);
    }
    // If no parameter and no screen name were set, the lazily created map was never made, so null
    // is passed here.
    this.wrapper.logEvent(eventName, parameters);
  }

  public void logScreenView() {
    // The one-argument call is chosen when addParameter was never called, since the map only
    // exists after first use.
    if (parameters != null) {
      this.wrapper.logEvent(screenName, parameters);
    } else {
      this.wrapper.logEvent(screenName);
    }

  }

  /**
   * Helper method for lazy initialization of {@link #parameters}.
   *
   * @return The {@link Map} of parameters for the analytics event.
   */
  private Map<String, String> getParameters() {
    if (parameters == null) {
      parameters = new HashMap<>();
    }
    return parameters;
  }
}
