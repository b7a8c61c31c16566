package com.jalvibex.library;

import android.graphics.Rect;
import android.view.View;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's window root views and their view roots, read from WindowManagerGlobal.
 */
public final class WindowRoots {
    private static final String LOG_TAG = "WindowRoots";
    private static final WindowRoots instance = new WindowRoots();

    private Object global;
    private Field viewsField;
    private Field rootsField;
    private boolean failed;

    private WindowRoots() {
    }

    public static WindowRoots getInstance() {
        return instance;
    }

    private synchronized boolean init() {
        if (global == null && !failed) {
            try {
                Class<?> cls = Class.forName("android.view.WindowManagerGlobal");
                global = cls.getMethod("getInstance").invoke(null);
                viewsField = ReflectionUtils.findField(cls, "mViews");
                rootsField = ReflectionUtils.findField(cls, "mRoots");
            } catch (Exception e) {
                Logger.error(LOG_TAG, "WindowManagerGlobal can't be read", e);
                failed = true;
            }
        }
        return global != null;
    }

    /**
     * Root views of the windows, bottom to top; null when they can't be read.
     */
    @SuppressWarnings("unchecked")
    public List<View> getViews() {
        return (List<View>) read(true);
    }

    @SuppressWarnings("unchecked")
    public List<Object> getRootImpls() {
        return (List<Object>) read(false);
    }

    private synchronized List<?> read(boolean views) {
        if (!init()) {
            return null;
        }
        try {
            return new ArrayList<>((List<?>) (views ? viewsField : rootsField).get(global));
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Window list can't be read", e);
            return null;
        }
    }

    /**
     * Where the window of this root view lies on screen; null when unknown.
     */
    public Rect getWindowRect(View rootView) {
        try {
            Method getViewRootImpl = ReflectionUtils.findMethod(View.class, "getViewRootImpl");
            Object root = getViewRootImpl.invoke(rootView);
            if (root == null) {
                return null;
            }
            Rect frame = (Rect) ReflectionUtils.findField(root.getClass(), "mWinFrame").get(root);
            return frame == null ? null : new Rect(frame);
        } catch (Exception e) {
            return null;
        }
    }
}
