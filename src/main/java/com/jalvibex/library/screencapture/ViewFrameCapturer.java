/*
 * Draws the app's visible windows into a scaled offscreen bitmap so they can be delivered as video
 * frames or as a single capture. In video mode captureVideoTask takes the render lock and runs
 * obtainNextFrame, which picks the top activity's window roots in bottom-to-top order, draws them
 * onto the shared canvas and posts obtainFrameTask. That task copies the bitmap into the pixel
 * buffer, hands it to the listener and schedules the next capture. A frame is dropped, marked by a
 * null lastTimestamp, when animations run, a ripple is active or exiting, the orientation changes
 * mid-draw, or a throttle set by the scroll or state listener is on. Ripple drawables are silenced
 * through reflection for each window and restored after it, and before Android P the content of a
 * CoordinatorLayout scrolling container is drawn child by child.
 */
package com.jalvibex.library.screencapture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.RotateDrawable;
import android.graphics.drawable.ScaleDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ActivityKeys;
import com.jalvibex.library.HandlerProvider;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.SoftwareCanvasHolder;
import com.jalvibex.library.ReflectionUtils;
import com.jalvibex.library.CoordinatorLayoutSupport;
import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.ScreenOrientation;
import com.jalvibex.library.StateNotifier;
import com.jalvibex.library.WindowRoots;
import com.jalvibex.library.FrameInfo;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.StateListener;
import com.jalvibex.library.RectUtils;
import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.Logger;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.Debouncer;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Relies on the parent's shared state, such as bitmap, canvas, tempRect, scale, the throttles and
 * lastTimestamp. All drawing here runs inside captureFrame, which holds RenderLock.
 */
final class ViewFrameCapturer extends ViewFrameCapture {

    private static final String logTag = "h";

    /**
     * Parallel lists filled by findRippleDrawables. Entry i of rippleDrawables pairs with entry i
     * of rippleStates, which keeps the values cleared from that drawable until restoreRippleState
     * writes them back. rippleStates is never cleared, so its objects are reused across frames.
     */
    private final ArrayList rippleDrawables = new ArrayList();
    private final ArrayList rippleStates = new ArrayList();
    /**
     * Views whose ripple had exiting ripples; they are invalidated once their ripple state is
     * restored.
     */
    private final ArrayList rippleViews = new ArrayList();
    /**
     * Maps a window root to the children that drawViewTree draws one by one. The weak keys let
     * roots that are no longer referenced drop out of the map.
     */
    private final WeakHashMap childrenByView = new WeakHashMap();
    /**
     * Scratch list of ordered window roots; getViewsFromWindowManager clears it on every exit.
     */
    private final ArrayList windowViews = new ArrayList();
    /**
     * Reused rect holding each child's window position in drawViewTree.
     */
    private final Rect scratchRect = new Rect();
    /**
     * Set by start and cleared after the first background pass in drawViewOnCanvas. It is volatile
     * so that the write in start is seen by the thread that draws.
     */
    private volatile boolean frameRequested;
    /**
     * Raised during the ripple scan when the frame must be dropped; captureViews resets it at the
     * start of each capture.
     */
    private boolean abortRequested;
    /**
     * Sticky: once the ripple scan or the ripple restore fails, later frames neither scan nor
     * restore ripples. Nothing in this class sets it back to false.
     */
    private boolean animationsBlocked;
    /**
     * Makes hasRunningAnimations do its reflective lookup only once, even when that lookup fails.
     */
    private boolean animationHandlerInitialized;
    private List animationCallbacks;
    /**
     * These three flags switch off a reflective path for good. dependencySortFailed is set on any
     * failure; the other two are set only on errors that ReflectionUtils treats as unrecoverable.
     */
    private boolean dependencySortFailed = false;
    private boolean viewDrawFailed = false;
    private boolean backgroundDrawFailed;

    public ViewFrameCapturer(FrameListener callback, Handler handler, ScreenCaptureController layoutCache, InternalVideoMode initialMode, Display display) {
        super(callback, handler, layoutCache, initialMode, display);
    }

    /**
     * Builds the list of window roots to draw, bottom to top. collectViews orders the window
     * manager's roots. The loop then walks from the top window down and prepends each root, so the
     * result stays bottom to top, and it stops after the first opaque window because nothing under
     * it shows. Example: ordered roots [A, B, C] with B opaque give [B, C]. Returns null when
     * lookup is skipped, the root list is missing, or a base application window has no activity;
     * on an exception it returns what was gathered so far.
     */
    private List getViewsFromWindowManager(Activity activity) {
        if (skipWindowManager) {
            return null;
        }
        int i;
        List views = new LinkedList();
        try {
            List enumeration = WindowRoots.getInstance().getViews();
            if (enumeration == null) {
                return null;
            }
            windowViews.clear();
            collectViews(enumeration, activity, windowViews);
            for (i = windowViews.size() - 1; i >= 0; --i) {

                View decorView = (View) windowViews.get(i);
                Context context = decorView.getContext();
                // A root without a context is skipped and is not drawn.
                if (context == null) {
                    continue;
                }

                views.add(0, decorView);

                WindowManager.LayoutParams params = (WindowManager.LayoutParams) decorView.getLayoutParams();
                // Only activity windows, judged by their activity's theme, and application windows
                // whose context is a ContextThemeWrapper can end the walk. Windows of any other
                // type are drawn and the walk goes on.
                if (params.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    Context activityContext = ActivityUtils.getActivity(decorView);
                    if (activityContext == null) {
                        return null;
                    }
                    if (isOpaqueWindow(decorView, getThemeInfo(activityContext, activityContext.getTheme()))) {
                        break;
                    }
                } else if (params.type == WindowManager.LayoutParams.TYPE_APPLICATION &&
                        context instanceof ContextThemeWrapper &&
                        isOpaqueWindow(decorView, getThemeInfo(context, context.getTheme()))) {
                    break;
                }
            }

            return views;
        } catch (Exception e) {
            Logger.error(logTag, "getViewsToDrawFromWindowManager failed", e);
        } finally {
            // Runs on every exit so that the scratch list holds no views between frames.
            windowViews.clear();
        }
        return views;
    }

    /**
     * A window counts as opaque unless its theme is floating, or its theme is translucent and
     * ActivityUtils does not treat the decor as an activity window. Example: a translucent theme
     * on an activity window still counts as opaque here, while any floating theme does not.
     */
    private static boolean isOpaqueWindow(View decorView, ActivityThemeInfo themeInfo) {
        boolean isActivityWindow = ActivityUtils.isActivityWindow(decorView, false);
        return !(themeInfo.IsWindowTranslucent && !isActivityWindow) &&
                !themeInfo.IsWindowFloating;
    }

    public ByteBuffer getPixelBuffer() {
        return pixelBuffer;
    }

    public FrameInfo getFrameInfo() {
        return frameBuffer;
    }

    /**
     * Captures one frame synchronously. captureFrame blocks for the render lock, and a null
     * lastTimestamp afterwards means the frame was dropped. In SingleFrame mode obtainNextFrame
     * clears the canvas to black first and posts no follow-up task.
     */
    public boolean captureSingleFrame() {
        final CaptureMode mode = CaptureMode.SingleFrame;
        updateScale(mode);
        captureFrame(mode, true);
        if (lastTimestamp == null) {
            return false;
        }

        // With the layout cache disabled obtainNextFrame returns before drawing, so there is
        // nothing to copy.
        if (layoutCache.isEnabled()) {
            pixelBuffer.rewind();
            bitmap.copyPixelsToBuffer(pixelBuffer);
        }
        return true;
    }

    @Override
    public void reset() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        pixelReader = null;
        lastRotation = null;
    }

    /**
     * Sets tempRect, the bitmap-space offset that prepareCanvas uses. It starts from contentRect
     * in landscape and clipRect otherwise. When the window rect's size differs from targetSize in
     * both orientations, tempRect is shifted and sized by that rect divided by scale. Example:
     * scale 2 and rect (100, 200, 500, 1000) add 50 to left and 100 to top and make it 200 by 400.
     * Returns false only when there is no rect and the view's own size does not match targetSize.
     */
    private boolean updateFrameBounds(View view, Rect rect, ScreenOrientation viewMode) {
        RectUtils.copy(viewMode == ScreenOrientation.Landscape ? contentRect : clipRect, tempRect);
        if (rect == null &&
                !CaptureComparisons.isSamePairInEitherOrder(view.getWidth(), targetSize.getWidth(),
                        view.getHeight(), targetSize.getHeight())) {
            Logger.warn(ViewFrameCapturer.logTag, "viewRect is null in updateFrameBitmap() method");
            return false;
        }
        if (rect != null &&
                !CaptureComparisons.isSamePairInEitherOrder(rect.width(), targetSize.getWidth(),
                        rect.height(), targetSize.getHeight())) {
            tempRect.left += (int) (rect.left / scale);
            tempRect.top += (int) (rect.top / scale);
            tempRect.right = tempRect.left + Math.round(rect.width() / scale);
            tempRect.bottom = tempRect.top + Math.round(rect.height() / scale);
        }
        return true;
    }

    /**
     * Draws one window root or child into the shared canvas. A zero-sized view counts as drawn; a
     * hidden or detached view, or failed bounds, counts as not drawn. The canvas is restored to
     * its saved count even when drawing throws, so transforms never carry over to the next view.
     */
    private boolean drawView(View view, Rect viewRect, ScreenOrientation viewMode, boolean backgroundOnly) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return true;
        }

        if (!ActivityUtils.isVisible(view, true) || !ActivityUtils.isAttached(view) || !view.isShown()) {
            return false;
        }

        if (!updateFrameBounds(view, viewRect, viewMode)) {
            return false;
        }

        int countSave = prepareCanvas(canvas, view);
        try {
            drawViewOnCanvas(view, backgroundOnly, canvas);
        } catch (Exception e) {
            // Hardware bitmaps are drawn again on a software canvas.
            if (!"Software rendering doesn't support hardware bitmaps".equals(e.getMessage())) {
                // Any other exception is rethrown; obtainNextFrame catches it and drops the frame.
                Logger.error(logTag, "view draw failed", e);
                throw e;
            }
            SoftwareCanvasHolder wrapper = new SoftwareCanvasHolder();

            try {
                // The retry clears the whole bitmap, including anything drawn earlier in this
                // frame. It then draws only this view through a software canvas with the same
                // transform.
                bitmap.eraseColor(0);
                Canvas softwareCanvas = wrapper.obtainCanvas(bitmap);
                prepareCanvas(softwareCanvas, view);
                drawViewOnCanvas(view, backgroundOnly, softwareCanvas);
                wrapper.finish();
            } finally {
                wrapper.release();
            }

        } finally {
            canvas.restoreToCount(countSave);
        }

        return true;
    }

    /**
     * backgroundOnly draws just the background, for a root whose children are drawn separately.
     * Otherwise a view with the skip flag is drawn through dispatchDraw. When that path is not
     * taken, the first frame after start gets an explicit background pass before view.draw.
     */
    private void drawViewOnCanvas(View view, boolean backgroundOnly, Canvas canvas) {
        if (backgroundOnly) {
            drawViewBackground(view, canvas);
            return;
        }

        if (!drawViewWithoutBackground(view, canvas)) {
            if (frameRequested && !backgroundDrawFailed) {
                // Draw background for the first requested frame only.
                drawViewBackground(view, canvas);
                frameRequested = false;
            }
            view.draw(canvas);
        }
    }

    /**
     * Draws a view without its background. For views with the flag bit set it calls dispatchDraw
     * through reflection, then draws the overlay view when the overlay is not empty. It returns
     * false when the flag is clear, when the field read gives null, or when reflection fails, and
     * the caller then falls back to view.draw. An unrecoverable reflection failure turns this path
     * off for later frames.
     */
    private boolean drawViewWithoutBackground(View view, Canvas canvas) {
        if (viewDrawFailed) {
            return false;
        }

        try {
            Object privateFlags = ReflectionCache.getPrivateFlagsField().get(view);
            if (privateFlags == null) {
                return false;
            }
            // SKIP_DRAW flag
            if ((((Integer) privateFlags).intValue() & 0x80) != 0x80) {
                return false;
            }
            ReflectionCache.getDispatchDrawMethod().invoke(view, canvas);
            Method isEmptyMethod = ReflectionCache.isOverlayEmptyMethod();
            if (view.getOverlay() != null && !((Boolean) isEmptyMethod.invoke(view.getOverlay(), null))
                    .booleanValue()) {
                View overlayView = (View) ReflectionCache.getOverlayViewMethod().invoke(view.getOverlay(), null);
                if (overlayView != null) {
                    overlayView.draw(canvas);
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "Failed to draw view without background.", e);
            if (ReflectionUtils.isUnrecoverable(e)) {
                viewDrawFailed = true;
            }
            return false;
        }

        return true;
    }

    /**
     * Writes back every saved ripple state, then invalidates the views that had exiting ripples.
     * Both lists are cleared even on failure. A false result makes captureViews set
     * animationsBlocked.
     */
    private boolean restoreRippleState() {
        try {
            for (int i = 0; i < rippleDrawables.size(); i++) {
                RippleDrawable rippleDrawable = (RippleDrawable) rippleDrawables.get(i);
                RippleState rippleState = (RippleState) rippleStates.get(i);
                rippleState.restore(rippleDrawable);
            }
            for (int i = 0; i < rippleViews.size(); i++) {
                ((View) rippleViews.get(i)).invalidate();
            }
        } catch (Exception e) {
            Logger.error(logTag, "Failed to restore views state", e);
            return false;
        } finally {
            rippleDrawables.clear();
            rippleViews.clear();
        }

        return true;
    }

    /**
     * Saves the canvas, then maps view coordinates into the bitmap. scale(1/scale) shrinks them,
     * and the translate is multiplied by scale because it is applied in the already-scaled space.
     * Example: with scale 2 and tempRect.left 50 the translate is 100 view units, which lands at
     * bitmap x 50. Returns the save count for restoreToCount.
     */
    private int prepareCanvas(Canvas canvas, View view) {
        int countSave = canvas.save();

        canvas.scale(1.0f / scale, 1.0f / scale);
        canvas.translate(tempRect.left * scale, tempRect.top * scale);

        // The draw filter is created once and is set only when the settings scale factor is below
        // 1.
        if (JalvibexCore.get().getSettings().getScaleFactor() < 1) {
            if (drawFilter == null) {
                drawFilter = new PaintFlagsDrawFilter(197, 0);
            }
            canvas.setDrawFilter(drawFilter);
        }

        // Fill with the view's drawing cache background color if it has one.
        int color = view.getDrawingCacheBackgroundColor();
        // A zero color means there is no cache background, so nothing is filled. The shared paint
        // gets its old color back afterwards.
        if (color != 0) {
            int tempColor = paint.getColor();
            paint.setColor(color);
            canvas.drawRect(0.0f, 0.0f,
                    view.getWidth(), view.getHeight(),
                    paint);
            paint.setColor(tempColor);
        }

        return countSave;
    }

    /**
     * Calls the view's background drawing through reflection. Failures are only logged; an
     * unrecoverable one sets backgroundDrawFailed, which stops the first-frame background pass in
     * drawViewOnCanvas.
     */
    private void drawViewBackground(View view, Canvas canvas) {
        try {
            ReflectionCache.getDrawBackgroundMethod().invoke(view, canvas);
        } catch (Exception e) {
            Logger.error(logTag, "Failed to draw view background.", e);
            if (ReflectionUtils.isUnrecoverable(e)) {
                backgroundDrawFailed = true;
            }
        }
    }

    /**
     * Reports whether a running animation should hold back the frame. The first call looks up the
     * framework animation handler's callback list through reflection, and the flag is set even if
     * that fails, so the lookup runs at most once. A ValueAnimator is ignored when it repeats
     * forever, has played its full duration, has no listeners, or its first listener's class name
     * contains one fixed progress-bar class name. Any other ValueAnimator returns true, and
     * AnimatorSets are checked with hasRepeatingAnimation.
     */
    private boolean hasRunningAnimations() {
        if (!animationHandlerInitialized) {
            try {
                Class animationHandlerClass = Class.forName("android.animation.AnimationHandler");
                Method getInstanceMethod = ReflectionUtils.getMethod(animationHandlerClass, "getInstance", new Class[0]);
                Object handler = getInstanceMethod.invoke(animationHandlerClass, new Object[0]);
                Field animationCallbacksField = ReflectionUtils.getField(animationHandlerClass, "mAnimationCallbacks");
                animationCallbacksField.setAccessible(true);
                Object value = animationCallbacksField.get(handler);
                if (value instanceof List) {
                    animationCallbacks = (List) value;
                }
            } catch (Exception e) {
                Logger.error(logTag, "Failed to initialize AnimationHandler.", e);
            }

            animationHandlerInitialized = true;
        }
        // The framework's list is read live. Any exception while walking it drops the reference,
        // so all later calls return false.
        if (animationCallbacks != null) {
            try {
                for (Object animationCallback : animationCallbacks) {
                    if (animationCallback instanceof ValueAnimator) {
                        ValueAnimator valueAnimator = (ValueAnimator) animationCallback;
                        if (valueAnimator.getRepeatCount() == ValueAnimator.INFINITE) {
                            continue;
                        }
                        if (valueAnimator.getCurrentPlayTime() >= ActivityUtils.getTotalDuration(valueAnimator)) {
                            continue;
                        }
                        if (valueAnimator.getListeners() == null || valueAnimator.getListeners().isEmpty() ||
                                valueAnimator.getListeners().get(0).getClass().getName().contains(
                                        "com.mikhaellopez.circularprogressbar.CircularProgressBar")) {
                            continue;
                        }
                        // Ignore all cycled animations.
                        return true;
                    } else if (animationCallback instanceof AnimatorSet) {
                        if (hasRepeatingAnimation((AnimatorSet) animationCallback)) {
                            return true;
                        }
                    }
                }
            } catch (Exception e) {
                Logger.error(logTag, "Failed to invoke getAnimationCountMethod()", e);
                animationCallbacks = null;
            }
        }

        return false;
    }

    /**
     * Applies only while recording or while a capture request is pending. The frame is then
     * skipped if fastThrottle (set by scrolling), slowThrottle, or throttle (fed by the state
     * listener) is set. The two that listeners write are read under their own locks.
     */
    private boolean shouldSkipFrame() {
        if (!JalvibexCore.get().isRecording() && !JalvibexCore.get().getCaptureRequest().isPending()) {
            return false;
        }

        boolean hasOverridenFrame;
        boolean throttled;
        synchronized (fastThrottle) {
            hasOverridenFrame = fastThrottle.isSet();
        }
        synchronized (throttle) {
            throttled = throttle.isSet();
        }
        return hasOverridenFrame || slowThrottle.isSet() || throttled;
    }

    /**
     * Runs each capture. It refreshes the layout cache and buffers, picks the top activity's
     * windows, decides whether to clear the canvas, and draws. lastTimestamp carries the result:
     * non-null means a frame was drawn and null means it was dropped. Once the owner check passes
     * in Video mode, the finally block posts obtainFrameTask, which delivers the result and
     * schedules the next capture, so the loop continues after errors.
     */
    private void obtainNextFrame(CaptureMode mode) {

        if (!isOwnerActive() && mode == CaptureMode.Video) {
            // Skip if capturing has been turned off.
            return;
        }

        try {
            lastTimestamp = null;
            layoutCache.update(JalvibexCore.get());
            ensureBuffers(mode);

            // With the layout cache disabled no views are drawn, but the frame still gets a
            // timestamp.
            if (!layoutCache.isEnabled()) {
                if (bitmap == null) {
                    // Recreate buffers.
                    ensureBuffers(mode);
                }
                lastTimestamp = System.currentTimeMillis();
                return;
            }

            if (hasRunningAnimations()) {
                lastTimestamp = null;
                return;
            }

            Activity foregroundActivity = ActivityTracker.getInstance().getTopActivity(display.getDisplayId());
            if (foregroundActivity == null) {
                lastTimestamp = null;
                return;
            }

            List views = findViewsToDraw(foregroundActivity);
            if (CollectionUtils.isEmpty(views)) {
                return;
            }

            // When the window count changes from the last frame, mediumThrottle is set. That makes
            // any ripple with active or exiting ripples abort the frame in findRippleDrawables.
            if (lastViewIndex != -1 && lastViewIndex != views.size()) {
                mediumThrottle.set(true);
            }
            lastViewIndex = views.size();

            lastTimestamp = System.currentTimeMillis();

            final ScreenOrientation viewMode = ScreenOrientation.current();
            // The list's hash stands for the window set and its order, since List.hashCode depends
            // on each element and its position. Example: a dialog appearing changes the hash,
            // which clears the canvas and registers the scroll listeners again.
            final int rotation = views.hashCode();
            // pixelReader holds the previous frame's orientation. A change forces a black clear
            // and sets slowThrottle.
            boolean forcePixelMode = this.pixelReader != null && viewMode != this.pixelReader;
            // The black clear also happens on every single-frame capture and whenever the window
            // hash changes, so pixels from windows no longer shown do not remain.
            if (mode == CaptureMode.SingleFrame || forcePixelMode ||
                    (this.lastRotation != null && this.lastRotation != rotation)) {
                canvas.drawRGB(0, 0, 0);
            }
            if (this.lastRotation == null || this.lastRotation != rotation) {
                addScrollListeners(views);
            }
            this.pixelReader = viewMode;
            this.lastRotation = rotation;

            if (forcePixelMode) {
                slowThrottle.set(true);
            }

            // Checked after the clear and the listener setup, so both still take effect on a
            // skipped frame.
            if (shouldSkipFrame()) {
                lastTimestamp = null;
                return;
            }

            captureViews(views, viewMode);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(logTag, "mObtainNextFrameRunnable failed", e);
            lastTimestamp = null;
        } finally {
            if (mode == CaptureMode.Video) {
                handler.post(obtainFrameTask);
            }
        }
    }

    /**
     * Video captures use tryLock; when the lock is busy they reschedule captureVideoTask on the
     * main handler with the default delay. Single-frame captures block until the lock is free. The
     * lock is released even if obtainNextFrame throws.
     */
    private void captureFrame(CaptureMode mode, boolean waitForLock) {
        if (waitForLock) {
            RenderLock.acquireRenderLock();
        } else if (!RenderLock.getRenderLock().tryLock()) {
            // Renderer is busy, try again later.
            MainThread.schedule(HandlerProvider.getHandler(), captureVideoTask,
                    FrameTiming.getNextFrameDelay(null));
            return;
        }
        try {
            obtainNextFrame(mode);
        } finally {
            RenderLock.releaseRenderLock();
        }
    }

    private void collectAnimatedViews(View decor, boolean backgroundOnly) throws IllegalAccessException,
            NoSuchFieldException {
        // Only the root's own background is scanned here; hasAnimations recurses into the
        // children.
        findRippleDrawables(decor, decor.getBackground(), backgroundOnly);
    }

    /**
     * Draws each window root in list order, bottom first, so upper windows cover lower ones.
     * Before each root is drawn its tree is scanned for ripples, which are cleared for the draw
     * and restored after it. An abort request or an orientation change mid-frame drops the frame,
     * restores the ripples and stops. If the top root fails to draw, the frame is dropped.
     */
    private void captureViews(List views, ScreenOrientation viewMode) {
        abortRequested = false;
        final boolean backgroundOnly = mediumThrottle.isSet();

        for (int index = 0; index < views.size(); ++index) {
            if (!animationsBlocked) {
                // hasAnimations returns false only when the scan throws, and that blocks ripple
                // handling for all later frames.
                animationsBlocked = !hasAnimations((View) views.get(index), backgroundOnly);
            }
            if (abortRequested) {
                lastTimestamp = null;
                if (!animationsBlocked) {
                    animationsBlocked = !restoreRippleState();
                }
                break;
            }

            if (ScreenOrientation.current() != viewMode) {
                // Switched to another mode. We will skip this frame.
                lastTimestamp = null;
                if (!animationsBlocked) {
                    animationsBlocked = !restoreRippleState();
                }
                break;
            }

            View view = (View) views.get(index);
            // On older platforms this records the scrolling content's children in childrenByView
            // for drawViewTree.
            prepareDecorView(view, view);

            Rect windowRect = WindowRoots.getInstance().getWindowRect(view);
            // Falls back to measuring the decor when WindowRoots has no rect for it. If that also
            // fails, windowRect stays null.
            if (windowRect == null) {
                try {
                    windowRect = getViewRect(view, false);
                } catch (Exception e) {
                    Logger.error(logTag, "Failed to get decor view rect via getDecorViewRect()", e);
                }
            }

            boolean drawn = drawViewTree(view, windowRect, viewMode);
            if (!drawn && index == views.size() - 1) {
                // We failed to draw even the top most view.
                this.lastTimestamp = null;
            }

            if (!animationsBlocked) {
                animationsBlocked = !restoreRippleState();
            }
        }
    }

    /**
     * Depth-first scan that passes each view's background to findRippleDrawables. It stops early
     * once abortRequested is set, and it returns false only when the scan throws somewhere, after
     * clearing the partly filled lists. A null view counts as success.
     */
    private boolean hasAnimations(View view, boolean backgroundOnly) {
        if (view == null) {
            return true;
        }

        try {
            collectAnimatedViews(view, backgroundOnly);
        } catch (Exception e) {
            Logger.error(logTag, "Failed to find views with animations", e);
            rippleViews.clear();
            rippleDrawables.clear();

            return false;
        }
        if (abortRequested) {
            return true;
        }

        if (!(view instanceof ViewGroup)) {
            return true;
        }

        ViewGroup viewGroup = (ViewGroup) view;
        int subviewCount = viewGroup.getChildCount();
        for (int i = 0; i < subviewCount; ++i) {
            if (!hasAnimations(viewGroup.getChildAt(i), backgroundOnly)) {
                return false;
            }

            if (abortRequested) {
                break;
            }
        }

        return true;
    }

    /**
     * Before Android P, and only when CoordinatorLayout support is present, this searches
     * depth-first under decor for the first scrolling container and collects its children for
     * root. It returns true as soon as one is found, so later sibling subtrees are not searched.
     */
    private boolean prepareDecorView(View root, View decor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return false;
        }

        if (!CoordinatorLayoutSupport.available) {
            return false;
        }
        if (decor == null) {
            return false;
        }

        // A scrolling container is handled even when it is the decor itself.
        if (decor instanceof ViewGroup && CoordinatorLayoutSupport.isScrollingContainer(decor)) {
            collectChildren(root, (ViewGroup) decor);
            return true;
        } else if (!(decor instanceof ViewGroup)) {
            return false;
        }

        ViewGroup viewGroup = (ViewGroup) decor;
        int subviewCount = viewGroup.getChildCount();
        for (int i = 0; i < subviewCount; ++i) {
            if (prepareDecorView(root, viewGroup.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills root's list with the scrolling container's children. It then climbs the ancestors, and
     * at each level adds the children other than the branch it came from. At a CoordinatorLayout
     * level it uses the dependency-sorted children when they can be read. Example: container S
     * inside parent P with another child T gives [S's children, T, P's siblings, ...]. If no child
     * of S has behavior params with non-zero scroll flags, the list is left empty and the root is
     * drawn whole.
     */
    private void collectChildren(View root, ViewGroup viewGroup) {
        List collectedChildren = (List) childrenByView.get(root);
        if (collectedChildren == null) {
            collectedChildren = new ArrayList();
            childrenByView.put(root, collectedChildren);
        } else {
            collectedChildren.clear();
        }

        boolean needCollectParents = false;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            collectedChildren.add(child);

            ViewGroup.LayoutParams layoutParams = child.getLayoutParams();
            if (CoordinatorLayoutSupport.hasBehaviorParams(layoutParams)) {
                needCollectParents |= CoordinatorLayoutSupport.getScrollFlags(layoutParams, 0) != 0;
            }
        }

        if (!needCollectParents) {
            collectedChildren.clear();
            return;
        }

        View currentParent = viewGroup;
        ViewParent parent = viewGroup.getParent();

        while (parent instanceof ViewGroup) {
            viewGroup = (ViewGroup) parent;
            boolean dependencySortResolved = false;

            if (CoordinatorLayoutSupport.isCoordinatorLayout(viewGroup)) {
                dependencySortResolved = addDependentChildren(viewGroup, currentParent, collectedChildren);
            }

            if (!dependencySortResolved) {
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if (child != currentParent) {
                        collectedChildren.add(child);
                    }
                }
            }

            currentParent = viewGroup;
            parent = parent.getParent();
        }
    }

    /**
     * Adds a CoordinatorLayout's dependency-sorted children, leaving out child, and returns true
     * when the field held a list. Any failure disables this path for good, and the caller then
     * falls back to plain child order.
     */
    private boolean addDependentChildren(ViewGroup parent, View child, List resultChildren) {
        if (dependencySortFailed) {
            return false;
        }

        try {
            Field mDependencySortedChildrenField = ReflectionCache.getDependencySortedChildrenField(parent);
            Object value = mDependencySortedChildrenField.get(parent);
            if (value instanceof List) {
                List mDependencySortedChildren = (List) value;
                for (Object obj : mDependencySortedChildren) {
                    View child2 = (View) obj;
                    if (child2 != child) {
                        resultChildren.add(child2);
                    }
                }
                return true;
            }
        } catch (Exception e) {
            Logger.error(logTag, "Failed to process CoordinatorLayout.mDependencySortedChildren", e);
            dependencySortFailed = true;
        }

        return false;
    }

    /**
     * With no collected children the root is drawn whole. Otherwise the root is drawn as
     * background only, and each child is drawn at its own window position: windowRect shifted by
     * the child's offset to the root, sized to the child. Example: windowRect at (0, 0) and a
     * child at (0, 300) with height 200 give top 300 and bottom 500. The result then reflects only
     * the children, and the list is cleared after use.
     */
    private boolean drawViewTree(View decorView, Rect windowRect, ScreenOrientation viewMode) {
        List children = (List) childrenByView.get(decorView);
        boolean cleanUpChildren = CollectionUtils.isEmpty(children);
        boolean result = drawView(decorView, windowRect, viewMode, !cleanUpChildren);
        if (cleanUpChildren) {
            return result;
        }

        boolean childrenDrawn = false;
        for (int i = 0; i < children.size(); ++i) {
            View child = (View) children.get(i);
            scratchRect.set(windowRect);
            offsetRectToView(decorView, child, scratchRect);
            scratchRect.right = scratchRect.left + child.getWidth();
            scratchRect.bottom = scratchRect.top + child.getHeight();
            childrenDrawn |= drawView(child, scratchRect, viewMode, false);
        }
        children.clear();
        return childrenDrawn;
    }

    /**
     * Unwraps wrapper, inset, clip, rotate, scale and layer drawables to reach any RippleDrawable.
     * For a ripple with either flag set or a positive exiting count, it either requests that the
     * frame be aborted or saves and clears the ripple's state so the frame shows none of it.
     * Reflection errors outside the exiting-ripple loop propagate to hasAnimations.
     */
    private void findRippleDrawables(View view, Drawable drawable, boolean backgroundOnly) throws IllegalAccessException,
            NoSuchFieldException {
        if (drawable == null) {
            return;
        }

        if (!(drawable instanceof RippleDrawable)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                    (drawable instanceof DrawableWrapper)) {
                findRippleDrawables(view, ((DrawableWrapper) drawable).getDrawable(), backgroundOnly);
            } else if ((drawable instanceof InsetDrawable)) {
                findRippleDrawables(view, ((InsetDrawable) drawable).getDrawable(), backgroundOnly);
            } else if (drawable instanceof ClipDrawable &&
                    drawable.getConstantState() != null) {
                // A ClipDrawable's inner drawable is read from its constant state through a
                // reflected field.
                Field f = ReflectionCache.getDrawableField(drawable.getConstantState().getClass());
                if (f != null) {
                    Object obj = f.get(drawable.getConstantState());
                    if (obj instanceof Drawable) {
                        findRippleDrawables(view, (Drawable) obj, backgroundOnly);
                    }
                }
            } else if (drawable instanceof RotateDrawable) {
                findRippleDrawables(view, ((RotateDrawable) drawable).getDrawable(), backgroundOnly);
            } else if (drawable instanceof ScaleDrawable) {
                findRippleDrawables(view, ((ScaleDrawable) drawable).getDrawable(), backgroundOnly);
            } else if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                for (int i = 0; i < layerDrawable.getNumberOfLayers(); i++) {
                    findRippleDrawables(view, layerDrawable.getDrawable(i), backgroundOnly);
                }
            }

            return;
        }

        RippleDrawable rippleDrawable = (RippleDrawable) drawable;
        Field mExitingField = ReflectionCache.getRippleActiveField();
        Field mPressedField = ReflectionCache.getBackgroundActiveField();

        int exitCount = ReflectionCache.getExitingRipplesCountField().getInt(rippleDrawable);
        boolean isExiting = mExitingField.getBoolean(rippleDrawable);
        boolean isPressed = mPressedField.getBoolean(rippleDrawable);
        // The background-active flag is merged in, so a pressed ripple also aborts the frame.
        isExiting = isExiting || isPressed;

        if (!isExiting && exitCount <= 0) {
            return;
        }

        // Skip frame if there are active ripples.
        if (isExiting || backgroundOnly) {
            abortRequested = true;
            return;
        }

        // Reaching this point means neither flag is set and the exiting count is positive.
        if (exitCount > 0) {
            // Skip frame if there are exiting ripples.

            Field mExitingRipplesField = ReflectionCache.getExitingRipplesField();
            if (mExitingRipplesField != null) {
                Object object;
                try {
                    object = mExitingRipplesField.get(rippleDrawable);
                    if (object != null) {
                        Object[] exitingRipples = (Object[]) object;
                        for (Object ripple : exitingRipples) {
                            if (ripple != null) {
                                Field mExitingField2 = ReflectionCache.getHasFinishedExitField(ripple);
                                // Do not skip if ripple is disabled but not removed yet.
                                if (mExitingField2 != null && !mExitingField2.getBoolean(ripple)) {
                                    abortRequested = true;
                                    return;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A failure while reading the exiting ripples is only logged, and the ripple
                    // is then treated as ready to clear.
                    Logger.error(logTag, e.getMessage(), e);
                }
            }
        }

        // On Lollipop MR1 and older, ripple state is neither saved nor cleared.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            return;
        }

        rippleDrawables.add(rippleDrawable);
        // The state object at the same index as the drawable holds its saved values.
        getRippleState(rippleDrawables.size() - 1).save(rippleDrawable);
        if (exitCount > 0) {
            rippleViews.add(view);
        }
    }

    /**
     * Grows rippleStates as needed and returns the reused object at index.
     */
    private RippleState getRippleState(int index) {
        while (index >= rippleStates.size()) {
            rippleStates.add(new RippleState());
        }
        return (RippleState) rippleStates.get(index);
    }

    /**
     * Adds each view's top and left while climbing from child to rootView. The climb stops at a
     * parent that is not a View. Scroll offsets are not included.
     */
    private void offsetRectToView(View rootView, View child, Rect rect) {
        if (child == rootView) {
            return;
        }

        do {
            rect.top += child.getTop();
            rect.left += child.getLeft();
            if (child.getParent() instanceof View) {
                child = (View) child.getParent();
            } else {
                break;
            }
        } while (child != rootView);
    }

    /**
     * Uses the window manager roots when they yield any; otherwise it falls back to the activity's
     * decor view alone, or to null.
     */
    private List findViewsToDraw(Activity foregroundActivity) {
        List views = getViewsFromWindowManager(foregroundActivity);
        if (!CollectionUtils.isEmpty(views)) {
            return views;
        }

        View decorView = getDecorViewForDraw(foregroundActivity);
        return decorView != null ? Collections.singletonList(decorView) : null;
    }

    /**
     * Removing before adding keeps at most one registration of scrollListener per observer, even
     * though this runs every time the window hash changes.
     */
    private void addScrollListeners(List views) {
        for (Object view : views) {
            ((View) view).getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
            ((View) view).getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }
    }

    /**
     * Returns null for an activity that is not alive, a missing window, or a detached decor. The
     * drawing cache is switched off on a decor that is returned.
     */
    private static View getDecorViewForDraw(Activity activity) {
        if (!ActivityUtils.isAlive(activity) || activity.getWindow() == null) {
            return null;
        }

        View decor = ActivityUtils.getDecorView(activity, false);
        if (decor != null && ActivityUtils.isAttached(decor)) {
            if (decor.isDrawingCacheEnabled()) {
                decor.setDrawingCacheEnabled(false);
            }

            return decor;
        }

        return null;
    }

    /**
     * Returns the index of the first base application window that belongs to activity, or -1.
     */
    private static int indexOfActivityWindow(ArrayList views, Activity activity) {
        for (int i = 0; i < views.size(); ++i) {
            View v = (View) views.get(i);
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION &&
                    ActivityUtils.getActivity(v) == activity) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns true as soon as any ValueAnimator in the set, at any depth, has a repeat count other
     * than INFINITE. A null or empty set gives false.
     */
    private static boolean hasRepeatingAnimation(AnimatorSet animatorSet) {
        if (animatorSet == null) {
            return false;
        }

        boolean repeats = false;
        ArrayList childAnimations = animatorSet.getChildAnimations();

        for (int i = 0; i < childAnimations.size(); i++) {
            Animator animator = (Animator) childAnimations.get(i);
            if (animator instanceof AnimatorSet) {
                AnimatorSet childAnimatorSet = (AnimatorSet) animator;
                repeats |= hasRepeatingAnimation(childAnimatorSet);
            } else if (animator instanceof ValueAnimator) {
                ValueAnimator valueAnimator = (ValueAnimator) animator;
                repeats |= valueAnimator.getRepeatCount() != ValueAnimator.INFINITE;
            }

            if (repeats) {
                return true;
            }
        }

        return false;
    }

    /**
     * Holds four reflected RippleDrawable fields; save records and clears them, and restore writes
     * them back.
     */
    private static class RippleState {

        boolean mExiting;
        Object mMask;
        boolean mPressed;
        Object mBackground;

        void restore(RippleDrawable rippleDrawable) throws IllegalAccessException,
                NoSuchFieldException {
            ReflectionCache.getRippleActiveField().setBoolean(rippleDrawable, mExiting);
            ReflectionCache.getBackgroundActiveField().setBoolean(rippleDrawable, mPressed);
            ReflectionCache.getMaskField().set(rippleDrawable, mMask);
            ReflectionCache.getBackgroundField().set(rippleDrawable, mBackground);
        }

        void save(RippleDrawable rippleDrawable) throws IllegalAccessException,
                NoSuchFieldException {
            // Each field is read and then set to false or null, so the drawable draws no ripple
            // until restore runs.
            mExiting = ReflectionCache.getRippleActiveField().getBoolean(rippleDrawable);
            ReflectionCache.getRippleActiveField().setBoolean(rippleDrawable, false);

            mPressed = ReflectionCache.getBackgroundActiveField().getBoolean(rippleDrawable);
            ReflectionCache.getBackgroundActiveField().setBoolean(rippleDrawable, false);

            mMask = ReflectionCache.getMaskField().get(rippleDrawable);
            ReflectionCache.getMaskField().set(rippleDrawable, null);

            mBackground = ReflectionCache.getBackgroundField().get(rippleDrawable);
            ReflectionCache.getBackgroundField().set(rippleDrawable, null);
        }
    }

    /**
     * Any scroll in a drawn window sets fastThrottle, which makes shouldSkipFrame drop frames
     * while recording or while a request is pending.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            synchronized (fastThrottle) {
                fastThrottle.set(true);
            }
        }
    };

    /**
     * Forwards changes from the StateNotifier, registered in start, into throttle.
     */
    private final StateListener stateListener = new StateListener() {
        @Override
        public void onStateChanged(boolean active) {
            synchronized (throttle) {
                throttle.update(active);
            }
        }
    };

    private final Debouncer throttle = new Debouncer(250, Debouncer.Trigger.OnFalse);

    /**
     * Posted on the main handler. It uses tryLock, so a busy renderer postpones the frame instead
     * of blocking.
     */
    private final Runnable captureVideoTask = new Runnable() {
        @Override
        public void run() {
            captureFrame(CaptureMode.Video, false);
        }
    };

    /**
     * Posted by obtainNextFrame after each video frame. Under the render lock it schedules the
     * next capture with a delay based on lastTimestamp, then hands the buffers to the listener. A
     * drawn frame is delivered with its own timestamp and false; a dropped frame is delivered with
     * the current time and true. Once the owner is inactive, nothing is delivered or scheduled,
     * and the loop ends.
     */
    private final Runnable obtainFrameTask = new Runnable() {
        @Override
        public void run() {
            RenderLock.acquireRenderLock();
            try {
                if (!isOwnerActive()) {
                    return;
                }

                MainThread.schedule(HandlerProvider.getHandler(), captureVideoTask,
                        FrameTiming.getNextFrameDelay(lastTimestamp));

                int rotation = DeviceInfoProvider.getInstance().getRotation();
                Size sizeInPortrait = DeviceInfoProvider.getInstance().getPortraitSize();

                if (lastTimestamp != null) {
                    // Pixels are copied only when views were drawn; otherwise the buffer keeps its
                    // previous contents.
                    if (layoutCache.isEnabled()) {
                        pixelBuffer.rewind();
                        bitmap.copyPixelsToBuffer(pixelBuffer);
                    }

                    listener.onFrameReady(pixelBuffer, frameBuffer, layoutCache, lastTimestamp, false,
                            rotation, sizeInPortrait, display);
                } else {
                    listener.onFrameReady(pixelBuffer, frameBuffer, layoutCache, System.currentTimeMillis(),
                            true, rotation, sizeInPortrait, display);
                }
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(logTag, "mObtainNextFrameRunnable failed", e);
            } finally {
                RenderLock.releaseRenderLock();
            }
        }
    };

    /**
     * Marks the first frame for an explicit background pass, sets the scale and schedules
     * captureVideoTask. It also registers stateListener when a StateNotifier exists, all before
     * the parent's start runs.
     */
    @Override
    public boolean start(long displayId) {
        frameRequested = true;

        updateScale(CaptureMode.Video);
        // Capture the first frame after a small delay.
        MainThread.schedule(HandlerProvider.getHandler(), captureVideoTask, 50);

        StateNotifier stateHandler = JalvibexCore.get().getStateNotifier();
        if (stateHandler != null) {
            stateHandler.addListener(stateListener);
        }

        return super.start(displayId);
    }

    /**
     * Orders the roots into views. sortWindowViews places activity windows by timestamp, then the
     * foreground activity's window and the dialog windows are reordered. An empty input leaves
     * views untouched.
     */
    private void collectViews(List enumeration, Activity foregroundActivity, ArrayList views) {
        if (!enumeration.isEmpty()) {
            sortWindowViews(enumeration, views);
            moveActivityViewToTop(views, foregroundActivity);
            reorderDialogViews(views);
        }
    }

    /**
     * Moves each dialog window above its own activity window. A TYPE_APPLICATION window whose
     * ContextThemeWrapper wraps an Activity is swapped with that activity's window when the
     * activity window sits later in the list. Example: [D, A], where D is a dialog of activity A,
     * becomes [A, D].
     */
    private static void reorderDialogViews(ArrayList views) {
        for (int i = 0; i < views.size(); i++) {
            View dialogView = (View) views.get(i);
            if (((WindowManager.LayoutParams) dialogView.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_APPLICATION) {
                continue;
            }
            if (!(dialogView.getContext() instanceof ContextThemeWrapper)) {
                continue;
            }

            ContextThemeWrapper contextThemeWrapper = (ContextThemeWrapper) dialogView.getContext();
            if (!(contextThemeWrapper.getBaseContext() instanceof Activity)) {
                continue;
            }

            Activity activity = (Activity) contextThemeWrapper.getBaseContext();
            int dialogIndex = indexOfActivityWindow(views, activity);
            if (dialogIndex <= i) {
                continue;
            }

            views.set(i, views.get(dialogIndex));
            views.set(dialogIndex, dialogView);
        }
    }

    // Orders activity windows by their recorded timestamps; other windows are appended.
    private void sortWindowViews(List windowViews, ArrayList applicationViews) {
        // pendingViews holds the timestamp for the entry of applicationViews at the same index.
        // dirtyViews holds the activity timestamps copied for this pass.
        pendingViews.clear();

        dirtyViews.clear();
        JalvibexCore.get().getActivityTimestamps().copyTo(dirtyViews);

        for (int i = 0; i < windowViews.size(); i++) {
            View windowView = (View) windowViews.get(i);
            WindowManager.LayoutParams windowLayoutParams;
            if (windowView == null || !(windowView.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }

            // Sort BASE_APPLICATION views.
            windowLayoutParams = (WindowManager.LayoutParams) windowView.getLayoutParams();
            if (windowLayoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                Activity activity = ActivityUtils.getActivity(windowView);
                if (activity == null) {
                    continue;
                }

                String activityId = ActivityKeys.keyOf(activity);
                Long timestamp = ViewFrameCapture.findValueIgnoreCase(dirtyViews, activityId);
                // An activity window with no recorded timestamp is left out of the list.
                if (timestamp != null) {
                    insertSorted(applicationViews, pendingViews, windowView, timestamp);
                }

            } else {

                // Other window types are appended with timestamp 0, so an activity window inserted
                // later lands after them. Example: [panel(0)] plus an activity with timestamp 5
                // gives [panel, activity].
                applicationViews.add(windowView);
                pendingViews.add(0L);

            }
        }
    }

    /**
     * Inserts before the first entry whose timestamp is not smaller, which keeps ascending order;
     * an equal timestamp places the new view first. Example: timestamps [1, 4, 4] and a new 4 give
     * index 1.
     */
    private static void insertSorted(ArrayList views, ArrayList
            timestamps, View newView, Long timestamp) {
        int i = 0;
        while (i < views.size() && (Long) timestamps.get(i) < timestamp) {
            i++;
        }
        views.add(i, newView);
        timestamps.add(i, timestamp);
    }

    /**
     * Swaps the activity window with the top most
     * application panel above it.
     */
    private static void moveActivityViewToTop(ArrayList views, Activity activity) {
        // Runs only when the activity window exists and is not already last. The search goes down
        // from the end to index. When no application panel is found, i becomes 0 and nothing
        // moves. Example: [A, X, P], with A the activity window and P a panel, becomes [P, X, A].
        int index = indexOfActivityWindow(views, activity);
        if (index >= 0 && index < views.size() - 1) {
            boolean hasDialogs = false;
            int i;
            for (i = views.size() - 1; i >= index; i--) {
                View v = (View) views.get(i);
                if (ViewFrameCapture.isApplicationPanel(v)) {
                    hasDialogs = true;
                    break;
                }
            }
            if (!hasDialogs) {
                i = 0;
            }

            if (i > index) {
                View view = (View) views.get(index);
                views.set(index, views.get(i));
                views.set(i, view);
            }
        }
    }

}
