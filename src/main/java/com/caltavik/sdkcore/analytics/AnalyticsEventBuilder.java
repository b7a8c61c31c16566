/*
 * Builds one analytics event or screen view from string-resource ids and optional key-value
 * parameters, then passes it to an AnalyticsWrapper. Each setter returns the builder so calls can
 * be chained, and logEvent or logScreenView ends the chain. Resource ids are resolved through the
 * Context as soon as each setter runs. The parameter map only exists once something has been put
 * into it.
 */
package com.caltavik.sdkcore.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsEventBuilder {

    private Context context;
    private AnalyticsWrapper wrapper;

    private String screenName;
    private String eventName;
    private Map<String,String> parameters;

    /**
     * Only the three-argument screenName sets activity and className; otherwise logScreenView
     * passes null for both.
     */
    private Activity activity;
    private String className;



    public AnalyticsEventBuilder (Context context, AnalyticsWrapper wrapper) {
        this.context = context;
        this.wrapper = wrapper;
    }

    public AnalyticsEventBuilder screenName(int screenNameKey) {
        this.screenName = context.getString(screenNameKey);
        return this;
    }

    public AnalyticsEventBuilder screenName(Activity activity, String className,int screenNameKey) {
        this.screenName = context.getString(screenNameKey);
        this.activity = activity;
        this.className = className;
        return this;

    }
    public AnalyticsEventBuilder eventName(int eventNameKey) {
        this.eventName = context.getString(eventNameKey);
        return this;
    }

    public AnalyticsEventBuilder addParameter(String key, String value) {
        getParameters().put(key,value);
        return this;
    }

    /**
     * A set screen name goes into the map under "Screen", which also creates the map. With no
     * screen name and no parameters, the wrapper receives a null map.
     */
    public void logEvent() {
        if (screenName != null) {
            getParameters().put("Screen", screenName);
        }
        wrapper.logEvent(eventName, parameters);
    }

    /**
     * The parameters overload, which takes eventName, is used only when some parameter was added;
     * otherwise the screen name is passed.
     */
    public void logScreenView() {
        if (parameters != null) {
            wrapper.logScreenView(activity, className, eventName, parameters);
        } else {
            wrapper.logScreenView(activity, className, screenName);
        }
    }


    /**
     * Creates the map on first use, so the parameters field stays null until an entry is added.
     * logScreenView relies on that null to choose its overload.
     */
    private Map<String, String> getParameters() {
        if (this.parameters == null) {
            this.parameters = new HashMap<>();
        }
        return this.parameters;
    }
}
