/*
 * Runs a callback after a new system screenshot, through one shared instance: prepare clears the
 * old callback, start and setDelay set the new one, and watch registers a media store observer on
 * the app context. The observer's handler is on the main looper, so the screenshot check and
 * trigger run on the main thread. The callback is posted to that same handler after the delay, and
 * it fires at most once every ten seconds.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for a new system screenshot and runs the callback after the delay.
 */
public final class EventStatusWatcher {
    private static final EventStatusWatcher instance = new EventStatusWatcher();
    /**
     * Ten seconds. It is both the smallest gap between two triggers and the greatest age a queried
     * image may have.
     */
    private static final long RECENT_MS = 10_000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable callback;
    private long delayMs;
    private ContentObserver observer;
    private Context watchedContext;
    private long lastTriggered;

    private EventStatusWatcher() {
    }

    public static EventStatusWatcher getInstance() {
        return instance;
    }

    /**
     * Forgets the callback of an earlier launch.
     */
    public EventStatusWatcher prepare() {
        callback = null;
        // Removes every pending post on this handler, including a callback already queued by
        // onScreenshot.
        handler.removeCallbacksAndMessages(null);
        return this;
    }

    public EventStatusWatcher start(Runnable callback) {
        this.callback = callback;
        return this;
    }

    public EventStatusWatcher setDelay(long delayMs) {
        this.delayMs = delayMs;
        return this;
    }

    /**
     * Starts watching, once per application; the activity is not needed, the app's context is
     * used.
     */
    public synchronized void watch(Activity activity) {
        Context context = AppContext.get();
        // Compared by reference: later calls with the same app context do nothing, so the observer
        // is registered only once.
        if (context == null || context == watchedContext) {
            return;
        }
        watchedContext = context;
        observer = new ContentObserver(handler) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if (uri != null && isScreenshot(uri)) {
                    onScreenshot();
                }
            }
        };
        // Passing true also reports changes to URIs below the images collection, which is how the
        // URI of a single new image arrives.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);
    }

    private void onScreenshot() {
        long now = System.currentTimeMillis();
        // The callback is read at trigger time; a later start does not change what has already
        // been posted.
        final Runnable current = callback;
        // Example: after a trigger at 0 ms, the next one is accepted only at 10000 ms or later.
        if (current == null || now - lastTriggered < RECENT_MS) {
            return;
        }
        lastTriggered = now;
        handler.postDelayed(current, delayMs);
    }

    /**
     * A new image whose name or folder says screenshot.
     */
    private static boolean isScreenshot(Uri uri) {
        // A cheap check on the URI text first, which avoids a query when it already matches.
        if (uri.toString().toLowerCase().contains("screenshot")) {
            return true;
        }
        String[] columns = {MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED};
        try (Cursor cursor = AppContext.get().getContentResolver().query(uri, columns, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return false;
            }
            String name = cursor.getString(0);
            // DATE_ADDED is in seconds, so it is scaled to milliseconds to compare with
            // currentTimeMillis; an image added 12 s ago then fails the 10 s window.
            long added = cursor.getLong(1) * 1000L;
            return name != null && name.toLowerCase().contains("screenshot") && System.currentTimeMillis() - added < RECENT_MS;
        } catch (Exception e) {
            // Any failure of the query, such as a missing permission, counts as no screenshot.
            return false;
        }
    }
}
