package com.jalvibex.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The areas hidden in captures: rectangles the app gives in screen pixels, and secure views, whose
 * on-screen bounds are measured on the main thread by refresh().
 */
public class SecureRects {
    private final ArrayList<Rect> rects = new ArrayList<>();
    private final Set<View> views = Collections.newSetFromMap(new WeakHashMap<>());
    private ArrayList<Rect> viewRects = new ArrayList<>();
    private final int[] location = new int[2];

    public synchronized void addRect(Rect rect) {
        if (rect != null) {
            rects.add(new Rect(rect));
        }
    }

    public synchronized void remove(Rect rect) {
        rects.remove(rect);
    }

    public synchronized void removeAll() {
        rects.clear();
    }

    public synchronized void setAll(List<Rect> all) {
        rects.clear();
        if (all != null) {
            for (Rect rect : all) {
                addRect(rect);
            }
        }
    }

    /**
     * internal marks the library's own views; both kinds are hidden alike.
     */
    public void addView(View view, boolean internal) {
        if (view == null) {
            return;
        }
        synchronized (this) {
            views.add(view);
        }
        refreshIfOnMainThread();
    }

    public void removeView(View view) {
        synchronized (this) {
            views.remove(view);
        }
        refreshIfOnMainThread();
    }

    public void addFragment(Fragment fragment, Activity activity, boolean internal) {
        if (fragment != null) {
            addView(fragment.getView(), internal);
        }
    }

    /**
     * The view with this id in the activity; false when there is none.
     */
    public boolean addLayout(int layoutId, Activity activity) {
        View view = activity.findViewById(layoutId);
        if (view == null) {
            return false;
        }
        addView(view, false);
        return true;
    }

    public void addWebView(WebView webView) {
        addView(webView, false);
    }

    /**
     * The app's rectangles and the bounds of the secure views that are shown.
     */
    public synchronized ArrayList<Rect> getAll() {
        ArrayList<Rect> all = new ArrayList<>(rects);
        all.addAll(viewRects);
        return all;
    }

    /**
     * Measures the secure views again; main thread only.
     */
    public void refresh() {
        ArrayList<View> current;
        synchronized (this) {
            current = new ArrayList<>(views);
        }
        ArrayList<Rect> measured = new ArrayList<>();
        for (View view : current) {
            if (view.isAttachedToWindow() && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
                view.getLocationOnScreen(location);
                measured.add(new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight()));
            }
        }
        synchronized (this) {
            viewRects = measured;
        }
    }

    private void refreshIfOnMainThread() {
        if (MainThread.isMainThread()) {
            refresh();
        } else {
            MainThread.post(this::refresh);
        }
    }
}
