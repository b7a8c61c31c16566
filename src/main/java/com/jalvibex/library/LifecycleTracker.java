package com.jalvibex.library;

import android.app.Activity;
import android.os.Bundle;

import com.jalvibex.library.logs.LogFilter;

import java.util.HashMap;

/**
 * Writes the app's activity lifecycle into the report's log, and holds the app's log filter, which
 * every log line passes.
 */
public final class LifecycleTracker implements Component {
    private static final LifecycleTracker instance = new LifecycleTracker();
    private volatile LogFilter filter;
    private volatile boolean active;

    private LifecycleTracker() {
        ActivityTracker.getInstance().addListener(this, this::onLifecycleEvent);
    }

    public static LifecycleTracker create() {
        return instance;
    }

    public void setFilter(LogFilter filter) {
        this.filter = filter;
    }

    boolean accept(String line) {
        LogFilter current = filter;
        return current == null || current.accept(line);
    }

    private void onLifecycleEvent(ActivityTracker.LifecycleEvent event, Activity activity, Bundle bundle) {
        if (active) {
            JalvibexCore.get().getEventSink().log(activity.getClass().getSimpleName() + " " + event.name().toLowerCase());
        }
    }

    @Override
    public void resume() {
        active = true;
    }

    @Override
    public void pause() {
        active = false;
    }

    @Override
    public HashMap getState() {
        return null;
    }
}
