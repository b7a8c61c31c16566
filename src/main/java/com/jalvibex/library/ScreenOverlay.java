/*
 * While capture is resumed, one global layout listener is attached to the decor view of the
 * current activity. Each layout pass then calls refresh on the core's secure rectangles, so their
 * measured bounds stay current. resume and pause both hop to the main thread, where the view tree
 * is used. The decor view is held weakly so that a finished activity's views can be collected.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Watches the layout of the screen being recorded, so the secure areas follow their views when
 * they move.
 */
public class ScreenOverlay implements Component {
    /**
     * Kept as a single instance, so removing it removes exactly the listener that was added.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> JalvibexCore.get().getSecureRects().refresh();
    private WeakReference<View> watched = new WeakReference<>(null);

    public ScreenOverlay(Activity activity) {
        if (activity != null && activity.getWindow() != null) {
            watched = new WeakReference<>(activity.getWindow().getDecorView());
        }
    }

    @Override
    public void resume() {
        MainThread.runOnMainThread(() -> {
            // Detaches from the previous view first, so resuming twice or moving to another
            // activity never leaves a listener behind.
            unwatch();
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // Without a usable current activity, the last watched view, possibly the one from the
            // constructor, is watched again.
            View decor = activity == null || activity.getWindow() == null ? watched.get() : activity.getWindow().getDecorView();
            if (decor != null) {
                watched = new WeakReference<>(decor);
                decor.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        });
    }

    @Override
    public void pause() {
        MainThread.runOnMainThread(this::unwatch);
    }

    private void unwatch() {
        View decor = watched.get();
        if (decor != null) {
            decor.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public HashMap getState() {
        return null;
    }
}
