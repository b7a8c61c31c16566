/*
 * Indeterminate ProgressBar that draws a Material LoadingIndicatorDrawable itself. The constructor
 * wraps the context in the loading-indicator theme overlay, builds the drawable from the resolved
 * spec and registers this view as its Drawable.Callback, so the drawable's animation frames
 * invalidate and schedule through this view. Measuring takes the drawable's intrinsic size plus
 * padding when the parent allows it, and drawing offsets and clips for padding. Attach, detach and
 * visibility callbacks keep the drawable's visible state matched to whether the view can really be
 * seen.
 */
package com.caltavik.smeco.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ProgressBar;

import com.google.android.material.R;
import com.google.android.material.loadingindicator.LoadingIndicatorDrawable;
import com.google.android.material.loadingindicator.LoadingIndicatorSpec;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

/**
 * Indeterminate progress bar that draws a Material3 loading indicator drawable.
 */
public class LoadingIndicatorProgressBar extends ProgressBar implements Drawable.Callback {

    /**
     * Assigned in init at the end of construction; the null checks elsewhere cover any call that
     * arrives before then.
     */
    private LoadingIndicatorDrawable loadingDrawable;

    public LoadingIndicatorProgressBar(Context context) {
        this(context, null);
    }

    public LoadingIndicatorProgressBar(Context context, AttributeSet attrs) {
        // The default style attribute is the Material one, so a theme's loadingIndicatorStyle
        // styles the bar.
        this(context, attrs, R.attr.loadingIndicatorStyle);
    }

    public LoadingIndicatorProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // Wraps the context so the Material3 LoadingIndicator style applies even when the host
        // theme lacks it; getContext() then returns the wrapped context, which init uses.
        super(
                MaterialThemeOverlay.wrap(
                        context,
                        attrs,
                        defStyleAttr,
                        R.style.Widget_Material3_LoadingIndicator),
                attrs,
                defStyleAttr);
        init(getContext(), attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        setIndeterminate(true);
        LoadingIndicatorSpec spec = new LoadingIndicatorSpec(context, attrs, defStyleAttr);
        loadingDrawable = LoadingIndicatorDrawable.create(context, spec);
        // Registering this view as the callback lets invalidateDrawable and scheduleDrawable below
        // drive the animation.
        loadingDrawable.setCallback(this);
        // Given to ProgressBar as its indeterminate drawable, but onDraw below draws it directly
        // without calling super.onDraw.
        setIndeterminateDrawable(loadingDrawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (loadingDrawable != null) {
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            // Size the bar wants: an intrinsic width of 48 px with 8 px padding on each side gives
            // 64.
            int customWidth = loadingDrawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
            int customHeight = loadingDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();
            // AT_MOST caps the wanted size: with 64 wanted and a limit of 40 the width becomes
            // exactly 40, and with a limit of 100 exactly 64. UNSPECIFIED takes 64, and EXACTLY
            // keeps the parent's value.
            if (widthMode == MeasureSpec.AT_MOST) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(widthSize, customWidth), MeasureSpec.EXACTLY);
            } else if (widthMode == MeasureSpec.UNSPECIFIED) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(customWidth, MeasureSpec.EXACTLY);
            }
            if (heightMode == MeasureSpec.AT_MOST) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(heightSize, customHeight), MeasureSpec.EXACTLY);
            } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(customHeight, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loadingDrawable == null) {
            return;
        }
        // Save and restoreToCount keep the translate and clip below from affecting whatever is
        // drawn after this view.
        int saveCount = canvas.save();
        if (getPaddingLeft() != 0 || getPaddingTop() != 0) {
            // Moves the origin past the left and top padding, since the drawable's bounds start at
            // 0,0.
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        if (getPaddingRight() != 0 || getPaddingBottom() != 0) {
            // Clips to the content area: a 100x100 view with 10 px padding on every side gets an
            // 80x80 clip after the translate, so the full-size drawable bounds cannot spill into
            // the right and bottom padding.
            canvas.clipRect(
                    0,
                    0,
                    getWidth() - (getPaddingLeft() + getPaddingRight()),
                    getHeight() - (getPaddingTop() + getPaddingBottom()));
        }
        loadingDrawable.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateDrawableVisibility(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        updateDrawableVisibility(false);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // A visibility change on this view or any ancestor re-checks the state; visibleToUser
        // decides visibility, and the argument only chooses whether the change animates.
        updateDrawableVisibility(visibility == VISIBLE);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateDrawableVisibility(visibility == VISIBLE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (loadingDrawable != null) {
            // Bounds span the whole view; onDraw's translate and clip fit the drawing inside the
            // padding.
            loadingDrawable.setBounds(0, 0, w, h);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Marks the loading drawable as this view's own, so invalidations it sends are accepted.
        return who == loadingDrawable || super.verifyDrawable(who);
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        invalidate();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        // Turns the absolute uptime in when into a delay; a time already past gives a zero or
        // negative delay and the runnable is posted to run at once.
        postDelayed(what, when - SystemClock.uptimeMillis());
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        removeCallbacks(what);
    }

    private void updateDrawableVisibility(boolean show) {
        if (loadingDrawable != null) {
            // restart false keeps the animation where it was, while show only picks whether the
            // change is animated.
            loadingDrawable.setVisible(visibleToUser(), /* restart= */ false, /* animate= */ show);
        }
    }

    private boolean visibleToUser() {
        // All three must hold: attached, window visible, and this view plus every ancestor
        // VISIBLE.
        return isAttachedToWindow() && getWindowVisibility() == VISIBLE && isEffectivelyVisible();
    }

    private boolean isEffectivelyVisible() {
        View view = this;
        // Climbs one parent per pass and stops at the first view that is not VISIBLE.
        while (view.getVisibility() == VISIBLE) {
            ViewParent parent = view.getParent();
            if (parent == null) {
                // Got to the top of the tree, probably the view hierarchy was removed.
                return getWindowVisibility() == VISIBLE;
            } else if (!(parent instanceof View)) {
                // Got to the top of the attached Window tree.
                return true;
            }
            view = (View) parent;
        }
        // The view is not VISIBLE, so no need to check invisible parents.
        return false;
    }
}
