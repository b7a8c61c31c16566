/*
 * Singleton fed through onEvent, which updates the shared state under the instance lock: weak
 * references to the last seen and resumed activities, a count of started activities, and resume
 * times keyed by ActivityKeys. After the update it copies the listener set and calls each listener
 * outside the lock. Readers such as getCurrentActivity and isForeground take the same lock. The
 * weak references let finished activities be collected without the tracker keeping them alive.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the app's activities: the last one seen, the resumed one, whether any is started, and
 * when each was last resumed.
 */
public final class ActivityTracker {
    public enum LifecycleEvent {
        CREATED,
        STARTED,
        RESUMED,
        PAUSED,
        STOPPED,
        DESTROYED
    }

    public interface LifecycleListener {
        void onLifecycleEvent(LifecycleEvent event, Activity activity, Bundle bundle);
    }

    private static final ActivityTracker instance = new ActivityTracker();

    private WeakReference<Activity> lastActivity = new WeakReference<>(null);
    private WeakReference<Activity> resumedActivity = new WeakReference<>(null);
    /**
     * Starts minus stops; above zero means some activity is started, which isForeground reads as
     * foreground.
     */
    private int startedCount;
    /**
     * Insertion order is resume order, because RESUMED removes a key before putting it back;
     * copyTo relies on this to list oldest first.
     */
    private final LinkedHashMap<String, Long> resumeTimes = new LinkedHashMap<>();
    /**
     * Weak keys drop a listener once its owner is collected; the map is only read or written under
     * the lock.
     */
    private final WeakHashMap<Object, LifecycleListener> listeners = new WeakHashMap<>();

    private ActivityTracker() {
    }

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized Activity getLastActivity() {
        return lastActivity.get();
    }

    public synchronized void setLastActivity(Activity activity) {
        lastActivity = new WeakReference<>(activity);
    }

    /**
     * Like setLastActivity, but null keeps the one known.
     */
    public void updateLastActivity(Activity activity) {
        // Null leaves the activity already known in place.
        if (activity != null) {
            setLastActivity(activity);
        }
    }

    public synchronized boolean isForeground() {
        return startedCount > 0;
    }

    /**
     * The resumed activity, or else the last one seen.
     */
    public synchronized Activity getCurrentActivity() {
        Activity resumed = resumedActivity.get();
        // Falls back to the last seen activity when none is resumed, for example between a pause
        // and the next resume.
        return resumed != null ? resumed : lastActivity.get();
    }

    /**
     * The current activity if it shows on that display.
     */
    public Activity getTopActivity(int displayId) {
        Activity activity = getCurrentActivity();
        // Without a window manager the display cannot be checked, so the activity, or null, is
        // returned unchanged.
        if (activity == null || activity.getWindowManager() == null) {
            return activity;
        }
        return activity.getWindowManager().getDefaultDisplay().getDisplayId() == displayId ? activity : null;
    }

    /**
     * The listener lives as long as its owner.
     */
    public synchronized void addListener(Object owner, LifecycleListener listener) {
        listeners.put(owner, listener);
    }

    /**
     * Adds (activity key, last resume time) entries, oldest first.
     */
    public synchronized void copyTo(ArrayList list) {
        for (Map.Entry<String, Long> entry : resumeTimes.entrySet()) {
            list.add(new AbstractMap.SimpleEntry<>(entry.getKey(), entry.getValue()));
        }
    }

    void onEvent(LifecycleEvent event, Activity activity, Bundle bundle) {
        ArrayList<LifecycleListener> toCall;
        synchronized (this) {
            switch (event) {
                case CREATED:
                    // An activity becomes the last one when it starts: one that finishes in
                    // onCreate (a trampoline) never does.
                    break;
                case STARTED:
                    startedCount++;
                    lastActivity = new WeakReference<>(activity);
                    break;
                case RESUMED:
                    lastActivity = new WeakReference<>(activity);
                    resumedActivity = new WeakReference<>(activity);
                    String key = ActivityKeys.keyOf(activity);
                    // Removing first moves the key to the end, since put alone keeps an existing
                    // key's position: resuming A, then B, then A again gives the order B, A.
                    resumeTimes.remove(key);
                    resumeTimes.put(key, System.currentTimeMillis());
                    break;
                case PAUSED:
                    // Only a pause of the activity that is currently resumed clears it, so a late
                    // pause of an older activity keeps the newer one.
                    if (resumedActivity.get() == activity) {
                        resumedActivity = new WeakReference<>(null);
                    }
                    break;
                case STOPPED:
                    // Clamped so a stop without a matching start cannot push the count below zero.
                    startedCount = Math.max(0, startedCount - 1);
                    break;
                case DESTROYED:
                    resumeTimes.remove(ActivityKeys.keyOf(activity));
                    // Cleared only if the destroyed activity is still the last one; otherwise a
                    // newer last activity is kept.
                    if (lastActivity.get() == activity) {
                        lastActivity = new WeakReference<>(null);
                    }
                    break;
            }
            // The snapshot lets listener code run without holding the tracker lock, and changes to
            // the listener map during those calls do not disturb this loop.
            toCall = new ArrayList<>(listeners.values());
        }
        for (LifecycleListener listener : toCall) {
            listener.onLifecycleEvent(event, activity, bundle);
        }
    }
}
