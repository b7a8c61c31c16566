package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.jalvibex.library.data.AppLifecycleListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The library's activity lifecycle callbacks: it counts the app's started activities, turns the
 * first start and the last stop into app state changes, and passes every event on to the
 * activity tracker and its listeners. It also keeps the names of secure activities.
 */
public class ListenerRegistry implements Application.ActivityLifecycleCallbacks, Component, JalvibexEnvironment {
    private static final String LIBRARY_PACKAGE = "com.jalvibex.library.";

    private final CopyOnWriteArrayList<AppLifecycleListener> appListeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ActivityEventListener> activityListeners = new CopyOnWriteArrayList<>();
    private final Set<Activity> createdActivities = Collections.newSetFromMap(new WeakHashMap<>());
    private final Set<String> secureActivities = Collections.synchronizedSet(new HashSet<>());
    private boolean anyActivityCreated;
    private int startedCount;
    private Object registeredWith;

    public void addAppLifecycleListener(AppLifecycleListener listener) {
        appListeners.addIfAbsent(listener);
    }

    public void addActivityEventListener(ActivityEventListener listener) {
        activityListeners.addIfAbsent(listener);
    }

    /**
     * Counts the activity the app launched from, which was created before these callbacks were
     * registered. Called once, just before registering.
     */
    public synchronized void attachActivity(Activity activity) {
        registeredWith = AppContext.get();
        if (activity != null) {
            createdActivities.add(activity);
            anyActivityCreated = true;
        }
    }

    /**
     * This registry once it is registered for the callbacks of the application, else null.
     */
    public synchronized ListenerRegistry getInstance() {
        return registeredWith != null && registeredWith == AppContext.get() ? this : null;
    }

    public synchronized int getStartedCount() {
        return startedCount;
    }

    public synchronized boolean isActivityRegistered(Class<?> activityClass) {
        for (Activity activity : createdActivities) {
            if (activityClass.isInstance(activity)) {
                return true;
            }
        }
        return false;
    }

    public void addSecureActivity(String name) {
        secureActivities.add(name);
    }

    public void removeSecureActivity(String name) {
        secureActivities.remove(name);
    }

    /**
     * By the class name, full or simple.
     */
    public boolean isSecureActivity(String name) {
        return name != null && secureActivities.contains(name);
    }

    public boolean isSecureActivity(Activity activity) {
        return activity != null && (isSecureActivity(activity.getClass().getName()) || isSecureActivity(activity.getClass().getSimpleName()));
    }

    @Override
    public boolean isActivityIgnored(Class<?> activityClass) {
        return activityClass.getName().startsWith(LIBRARY_PACKAGE) && !activityClass.getName().contains(".screencapture.");
    }

    @Override
    public int getStartedActivityCount() {
        return getStartedCount();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        boolean first;
        synchronized (this) {
            createdActivities.add(activity);
            first = !anyActivityCreated;
            anyActivityCreated = true;
        }
        if (first) {
            for (AppLifecycleListener listener : appListeners) {
                listener.onFirstActivityCreated(savedInstanceState);
            }
        }
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.CREATED, activity, savedInstanceState);
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityCreated(activity, savedInstanceState);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        boolean foreground;
        synchronized (this) {
            foreground = ++startedCount == 1;
        }
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.STARTED, activity, null);
        if (foreground) {
            JalvibexCore.get().getEventSink().addAppState(EventSink.AppState.Foreground);
        }
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.RESUMED, activity, null);
        JalvibexCore.get().getStateNotifier().notifyState(true);
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.PAUSED, activity, null);
        JalvibexCore.get().getStateNotifier().notifyState(false);
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        boolean background;
        synchronized (this) {
            startedCount = Math.max(0, startedCount - 1);
            background = startedCount == 0;
        }
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.STOPPED, activity, null);
        if (background) {
            JalvibexCore.get().getEventSink().addAppState(EventSink.AppState.Background);
        }
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityStopped(activity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (this) {
            createdActivities.remove(activity);
        }
        ActivityTracker.getInstance().onEvent(ActivityTracker.LifecycleEvent.DESTROYED, activity, null);
        for (ActivityEventListener listener : activityListeners) {
            listener.onActivityDestroyed(activity);
        }
    }

    @Override
    public void resume() {
    }

    @Override
    public void pause() {
    }

    @Override
    public java.util.HashMap getState() {
        java.util.HashMap state = new java.util.HashMap();
        state.put("started_activities", getStartedCount());
        return state;
    }
}
