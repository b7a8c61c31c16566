/*
 * Stateless helpers that decide whether an activity or view can be worked with, search the view
 * tree and theme, and size or draw strokes and padding. Each method stands alone, and many of them
 * accept a null activity or view and answer false or null.
 */
package com.jalvibex.library;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvibex.library.data.ActivityThemeInfo;

import java.util.ArrayList;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    public static boolean isActivityValid(Activity activity) {
        // A finishing activity counts as invalid even though it still exists; isAlive only asks
        // that it is not destroyed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isActivityUnavailable(Activity activity) {
        return !isActivityValid(activity);
    }

    public static boolean isAlive(Activity activity) {
        return activity != null && !activity.isDestroyed();
    }

    public static Activity getActivity(View view) {
        Context context = view == null ? null : view.getContext();
        // Walks down the wrapper chain, because a view's context may be a wrapper around the
        // activity; a chain that ends in a context that is not a wrapper gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * create=false only looks at a decor view that already exists.
     */
    public static View getDecorView(Activity activity, boolean create) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        // peekDecorView returns null when no decor view exists yet instead of creating one.
        return create ? activity.getWindow().getDecorView() : activity.getWindow().peekDecorView();
    }

    /**
     * A window of the activity itself, not a dialog or popup over it; withDialogs counts
     * application windows too.
     */
    public static boolean isActivityWindow(View decorView, boolean withDialogs) {
        // A decor view without window layout params has not been added to a window, so it is not
        // an activity window.
        if (!(decorView.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return false;
        }
        int type = ((WindowManager.LayoutParams) decorView.getLayoutParams()).type;
        // TYPE_BASE_APPLICATION is an activity's main window; TYPE_APPLICATION, used by ordinary
        // application windows such as dialogs, only counts with withDialogs.
        return type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                || (withDialogs && type == WindowManager.LayoutParams.TYPE_APPLICATION);
    }

    public static boolean isAttached(View view) {
        return view != null && view.isAttachedToWindow();
    }

    /**
     * VISIBLE and not fully transparent; withParents asks the same of every parent.
     */
    public static boolean isVisible(View view, boolean withParents) {
        // Steps to the parent only when withParents is set and the parent is a View, so the walk
        // stops at the view root.
        for (View v = view; v != null; v = withParents && v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.getVisibility() != View.VISIBLE || v.getAlpha() <= 0f) {
                return false;
            }
        }
        // A null view skips the loop and gives false; otherwise reaching this line means every
        // checked view passed.
        return view != null;
    }

    /**
     * withSize also asks for a size above zero.
     */
    public static boolean isLaidOut(View view, boolean withSize) {
        return view.isLaidOut() && (!withSize || (view.getWidth() > 0 && view.getHeight() > 0));
    }

    public static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first in child index order, with the view itself tested before its
                // children; the first match wins.
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static ActivityThemeInfo resolveThemeInfo(Context context, Resources.Theme theme) {
        ActivityThemeInfo info = new ActivityThemeInfo();
        // Indexes 0 and 1 below follow the order of this attribute array; an attribute the theme
        // lacks reads as false.
        TypedArray values = theme.obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            info.IsWindowFloating = values.getBoolean(0, false);
            info.IsWindowTranslucent = values.getBoolean(1, false);
        } finally {
            // TypedArrays are shared resources that must be recycled, so this runs even if reading
            // fails.
            values.recycle();
        }
        return info;
    }

    /**
     * Start delay plus every repeat of the animation.
     */
    public static long getTotalDuration(ValueAnimator animator) {
        // Repeats are counted plus one in long arithmetic: a delay of 100, duration 300 and
        // repeatCount 2 give 100 + 300 × 3 = 1000 ms.
        return animator.getStartDelay() + animator.getDuration() * (animator.getRepeatCount() + 1L);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.625 is 26.25, which becomes 26.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static String getText(TextView view) {
        return view == null || view.getText() == null ? null : view.getText().toString();
    }

    public static String getTextOrDefault(TextView view, String defaultText) {
        String text = getText(view);
        return text == null ? defaultText : text;
    }

    public static void setImageAlpha(ImageView view, int alpha) {
        view.setImageAlpha(alpha);
    }

    /**
     * A stroke of one point (a tap) is drawn as a dot.
     */
    public static void drawPath(Path path, ArrayList<PointF> points, Canvas canvas, Paint paint) {
        if (canvas == null) {
            return;
        }
        // A null list falls through to drawing the path.
        if (points != null && points.size() == 1) {
            canvas.drawPoint(points.get(0).x, points.get(0).y, paint);
        } else {
            canvas.drawPath(path, paint);
        }
    }

    public static void drawStroke(StrokePoints stroke, int width, Canvas canvas, Paint paint) {
        if (stroke.points.size() == 1) {
            float scale = stroke.getStrokeScale(width);
            canvas.drawPoint(stroke.points.get(0).x * scale, stroke.points.get(0).y * scale, paint);
        } else {
            canvas.drawPath(stroke.toPath(width), paint);
        }
    }

    /**
     * Pads the view by the system bars, so a screen drawn behind them stays readable.
     */
    public static void applyInsets(View view) {
        // WindowInsets.Type and getInsets(int) need API 30 (R), so older versions are left
        // unpadded.
        if (view == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        view.setOnApplyWindowInsetsListener((v, insets) -> {
            // Including the IME pads for the on-screen keyboard as well, taking the union of its
            // insets and the bars' insets per side.
            Insets bars = insets.getInsets(WindowInsets.Type.systemBars() | WindowInsets.Type.ime());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            // The insets are returned unconsumed, so children still receive them.
            return insets;
        });
        // Requests a fresh insets pass so the new listener runs even if insets were already
        // dispatched.
        view.requestApplyInsets();
    }
}
