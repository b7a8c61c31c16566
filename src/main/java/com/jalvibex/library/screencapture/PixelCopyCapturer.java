/*
 * Captures the app's own windows with PixelCopy and composites them into one video frame. A posted
 * refresh runnable runs captureFrame under the render lock. captureFrame finds the top activity,
 * builds an ordered list of window targets, checks the throttles, and hands the top targets to
 * drawTargets, which requests asynchronous copies into pooled bitmaps held by PixelCopyFrame
 * slots. Each copy callback counts completions against pendingFrames. The last callback calls
 * drawFrames, which paints every slot onto the canvas, passes the result to the listener and posts
 * the next refresh. captureFrame skips a Video pass while copies are still pending.
 */
package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.LruCache;
import android.util.Size;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.jalvibex.library.ActivityKeys;
import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.HandlerProvider;
import com.jalvibex.library.IntHolder;
import com.jalvibex.library.Logger;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.RectUtils;
import com.jalvibex.library.ScreenOrientation;
import com.jalvibex.library.ViewUtils;
import com.jalvibex.library.WindowRoots;
import com.jalvibex.library.data.ActivityThemeInfo;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.Buffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.WeakHashMap;

final class PixelCopyCapturer extends ViewFrameCapture {
    private static final String TAG = "f";

    /**
     * Copy slots, filled from index 0 in request order. drawTargets copies at most three targets,
     * and each can take two slots (window plus SurfaceView), so six covers the worst case.
     */
    private final PixelCopyFrame[] frameBuffers = new PixelCopyFrame[6];
    /**
     * Holds up to six bitmaps, each counted as one entry. Keys combine size and slot index, so
     * same-sized slots in one frame get distinct bitmaps.
     */
    private final BitmapLruCache bitmapCache = new BitmapLruCache(6);
    /**
     * Caches the SurfaceView found under each window view, including a null result, so the child
     * search runs only on a cache miss.
     */
    private final WeakHashMap<View, WeakReference<SurfaceView>> surfaceViews = new WeakHashMap<>();
    /**
     * Caches screen locations per view; layoutChangeListener2 drops an entry when that view's
     * layout changes.
     */
    private final WeakHashMap<View, Point> viewScreenLocations = new WeakHashMap<>();
    /**
     * Scratch list reused by getViewsFromWindowManager; it is cleared before use and again in a
     * finally block.
     */
    private final ArrayList<CaptureTarget> sortedTargets = new ArrayList<>();

    private final Rect srcRect = new Rect();
    /**
     * Pool of CaptureTarget objects reused across passes; obtainTarget hands them out in order
     * starting from nextTargetIndex.
     */
    private final List<CaptureTarget> captureTargets = new ArrayList<>();
    /**
     * Next unused pool entry; getViewsToDraw resets it to 0 at the start of every pass.
     */
    private int nextTargetIndex;
    /**
     * Copy callbacks finished in the current frame; drawTargets zeroes it before any request is
     * made.
     */
    private int completedCopies;
    /**
     * Number of copies the current frame waits for. While it is above zero, captureFrame skips
     * Video passes, and the last callback resets it to 0.
     */
    private int pendingFrames;
    /**
     * Running slot index for the current frame. requestPixelCopy reads it to choose a slot and
     * then increments it, so after drawTargets it equals the number of copies requested.
     */
    private final IntHolder copyCounter = new IntHolder();
    /**
     * Reusable one-element list for the single-window fallback; its slot is filled with set(0,
     * ...).
     */
    private final ArrayList<CaptureTarget> singleTargetList = new ArrayList<>();

    private final boolean forceDrawAllSurfaces;

    public PixelCopyCapturer(FrameListener resetCallback, Handler handler, ScreenCaptureController controller, InternalVideoMode mode, Display display) {
        super(resetCallback, handler, controller, mode, display);

        for (int i = 0; i < frameBuffers.length; i++) {
            frameBuffers[i] = new PixelCopyFrame();
        }
        // Adds a placeholder so getViewsToDraw can call set(0, ...) without the list ever being
        // empty.
        singleTargetList.add(null);

        // When true, a SurfaceView window copies both the window and the SurfaceView. Failed
        // copies are then not painted black.
        forceDrawAllSurfaces = JalvibexCore.get().getBooleanOption("forceDrawAllSurfaces", Boolean.FALSE);
    }

    /**
     * Looks up the cached child SurfaceView of a window view, searching the view tree only on a
     * miss. The layout listener is registered only on a miss. Removing it before adding keeps at
     * most one registration per view.
     */
    private SurfaceView findSurfaceView(View targetView) {
        SurfaceView foundView;
        synchronized (surfaceViews) {
            // A stored reference that holds null still counts as a hit, so a view without a
            // SurfaceView is not searched again. A collected SurfaceView also yields null here.
            WeakReference<SurfaceView> surfaceViewReference = surfaceViews.get(targetView);
            if (surfaceViewReference != null) {
                return surfaceViewReference.get();
            }

            foundView = ActivityUtils.findChild(targetView, SurfaceView.class);
            surfaceViews.put(targetView, new WeakReference<>(foundView));
        }

        targetView.removeOnLayoutChangeListener(layoutChangeListener);
        targetView.addOnLayoutChangeListener(layoutChangeListener);

        return foundView;
    }

    /**
     * A view counts as visible only if every check passes: it is non-null, has positive width and
     * height, passes ActivityUtils.isVisible and isAttached, and reports isShown.
     */
    private boolean isViewVisible(View view) {
        if (view == null) {
            return false;
        }

        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return false;
        }

        if (!ActivityUtils.isVisible(view, true)) {
            return false;
        }

        if (!ActivityUtils.isAttached(view)) {
            return false;
        }

        if (!view.isShown()) {
            return false;
        }

        return true;
    }

    /**
     * Clears the view, surface and window in every pooled target so they hold no references
     * between passes. A pass rebinds each target before use.
     */
    private void releaseTargets() {
        for (CaptureTarget target : captureTargets) {
            target.reset();
        }
    }

    /**
     * Drops a view's cached screen location whenever its layout changes, so getScreenLocation
     * measures it again.
     */
    private final View.OnLayoutChangeListener layoutChangeListener2 = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            synchronized (viewScreenLocations) {
                viewScreenLocations.remove(v);
            }
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            runCapture();
        }
    };

    /**
     * Entry point of each pass. If the render lock is busy, the pass is retried after the frame
     * timeout instead of blocking.
     */
    private void runCapture() {
        if (!RenderLock.getRenderLock().tryLock()) {
            MainThread.postDelayed(HandlerProvider.getHandler(), refreshRunnable, FrameCaptureBase.getFrameTimeoutMs(null));
            return;
        }

        try {
            captureFrame(CaptureMode.Video);
        } finally {
            // Runs after the copy requests have been issued, so clearing the targets does not
            // affect copies already started.
            releaseTargets();
            RenderLock.releaseRenderLock();
        }
    }

    @Override
    public boolean start(long frameSequence) {
        // Clears any pending count left from an earlier run, so the first pass is not skipped as
        // busy.
        pendingFrames = 0;
        updateScale(CaptureMode.Video);
        // The first pass runs 50 ms after start; later passes are scheduled by captureFrame or
        // drawFrames.
        MainThread.postDelayed(HandlerProvider.getHandler(), refreshRunnable, 50L);
        return super.start(frameSequence);
    }

    @Override
    public void reset() {
        super.reset();
        // Evicting recycles every cached bitmap through BitmapLruCache.entryRemoved.
        bitmapCache.evictAll();
        pendingFrames = 0;
        // Clearing the stored orientation and list hash forces the next pass to clear the canvas
        // and re-register scroll listeners.
        pixelReader = null;
        lastRotation = null;
    }

    /**
     * Returns the next pooled target, growing the pool when needed. Example: with three pooled
     * targets and nextTargetIndex 3, a fourth is created and returned, and the index becomes 4.
     */
    private CaptureTarget obtainTarget() {
        while (captureTargets.size() <= nextTargetIndex) {
            captureTargets.add(new CaptureTarget());
        }

        CaptureTarget target = captureTargets.get(nextTargetIndex);
        nextTargetIndex++;
        return target;
    }

    /**
     * Reports a frame with the flag set to true and the current time, using the device's present
     * rotation and screen size. The buffers are passed as they are.
     */
    private void writeEmptyFrame() throws IOException {
        int screenOrientation = DeviceInfoProvider.getInstance().getRotation();
        Size deviceScreenSize = DeviceInfoProvider.getInstance().getScreenSize();
        listener.onFrameReady(pixelBuffer, frameBuffer, layoutCache, System.currentTimeMillis(), true, screenOrientation, deviceScreenSize, display);
    }

    // Returns true when the throttles ask to skip this frame
    private boolean shouldCapture() {
        boolean throttlingEnabled = JalvibexCore.get().isThrottlingEnabled();
        // Throttles are consulted only when throttling is enabled on the core or in its settings;
        // otherwise the frame always proceeds.
        if (!throttlingEnabled && !JalvibexCore.get().getSettings().isThrottlingEnabled()) {
            return false;
        }

        boolean fastRequested;
        synchronized (fastThrottle) {
            fastRequested = fastThrottle.isSet();
        }
        // The fast throttle is read under its own lock, the same one scrollChangeListener takes
        // when setting it.
        return fastRequested || slowThrottle.isSet();
    }

    /**
     * Builds the targets from the window manager's root views. It returns null when skipped, when
     * either list is missing, or when the two lists differ in length, since they are paired by
     * index. Targets are collected from the topmost window downward and prepended, so the result
     * runs bottom to top. Collection stops at the first non-floating activity window or
     * non-floating themed application window, because windows below it are covered.
     */
    private List<CaptureTarget> getViewsFromWindowManager(Activity activity) {
        if (skipWindowManager) {
            return null;
        }

        List<CaptureTarget> targets = new LinkedList<>();
        try {
            List<Object> rootImpls = WindowRoots.getInstance().getRootImpls();
            List<View> views = WindowRoots.getInstance().getViews();
            if (views == null || rootImpls == null || views.size() != rootImpls.size()) {
                return null;
            }

            sortedTargets.clear();
            collectTargets(views, rootImpls, activity, sortedTargets);

            // Walk from the top window down and stop at the first window that is not floating
            for (int i = sortedTargets.size() - 1; i >= 0; i--) {
                CaptureTarget target = sortedTargets.get(i);
                Context context = target.targetView.getContext();
                if (context == null) {
                    continue;
                }

                // Prepending keeps the result in bottom-to-top drawing order while the loop walks
                // downward.
                targets.add(0, target);
                int type = ((WindowManager.LayoutParams) target.targetView.getLayoutParams()).type;
                if (type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                    Activity targetActivity = ActivityUtils.getActivity(target.targetView);
                    // A base application window whose activity cannot be resolved makes the whole
                    // list unusable, so the method returns null and getViewsToDraw can fall back.
                    if (targetActivity == null) {
                        return null;
                    }
                    if (isActivityNotFloating(getThemeInfo(targetActivity, targetActivity.getTheme()))) {
                        break;
                    }
                } else if (type == WindowManager.LayoutParams.TYPE_APPLICATION && context instanceof ContextThemeWrapper
                        && isActivityNotFloating(getThemeInfo(context, context.getTheme()))) {
                    break;
                }
            }
            return targets;
        } catch (Exception e) {
            Logger.error(TAG, "getViewsToDrawFromWindowManager failed", e);
            // On failure, whatever was gathered so far is returned; an empty list still leads to
            // the fallback.
            return targets;
        } finally {
            sortedTargets.clear();
        }
    }

    /**
     * Prefers the window manager list. If that is null or empty, it falls back to the activity's
     * own window, which needs API 26, the level where PixelCopy accepts a Window.
     */
    private List<CaptureTarget> getViewsToDraw(Activity activity) {
        // Each pass reuses the target pool from its first entry.
        nextTargetIndex = 0;

        List<CaptureTarget> built = getViewsFromWindowManager(activity);
        if (!CollectionUtils.isEmpty(built)) {
            return built;
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }

        // Fall back to copying the activity window directly
        Window window = getActivityWindow(activity);
        if (window == null) {
            return null;
        }

        CaptureTarget target = obtainTarget();
        target.setWindow(window);
        singleTargetList.set(0, target);
        return singleTargetList;
    }

    /**
     * Registers scrollChangeListener on each target's view tree, removing it first so it is never
     * registered twice.
     */
    private void updateScrollListeners(List<CaptureTarget> views) {
        for (CaptureTarget targetView : views) {
            View view = targetView.getView();
            if (view != null) {
                view.getViewTreeObserver().removeOnScrollChangedListener(scrollChangeListener);
                view.getViewTreeObserver().addOnScrollChangedListener(scrollChangeListener);
            }
        }
    }

    /**
     * Fills targetList with capturable windows, moves the top activity's window above its
     * application panels, and then moves dialogs after their own activity window.
     */
    private void collectTargets(List<View> views, List<Object> rootImpls, Activity topWindowActivity, ArrayList<CaptureTarget> targetList) {
        if (views.isEmpty()) {
            return;
        }

        collectWindowManagerTargets(views, rootImpls, targetList);

        moveActivityTargetLast(targetList, topWindowActivity);

        sortTargetsByActivity(targetList);
    }

    // Make sure a dialog window comes after the window of its activity
    private static void sortTargetsByActivity(ArrayList<CaptureTarget> targetList) {
        // For each dialog-type window whose theme wrapper wraps an Activity, if that activity's
        // base window sits later in the list, the two swap places. Example: [dialog of A, other,
        // window of A] becomes [window of A, other, dialog of A].
        for (int i = 0; i < targetList.size(); i++) {
            CaptureTarget target = targetList.get(i);
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) target.targetView.getLayoutParams();
            if (layoutParams.type == WindowManager.LayoutParams.TYPE_APPLICATION &&
                    target.targetView.getContext() instanceof ContextThemeWrapper) {
                ContextThemeWrapper wrapper = ((ContextThemeWrapper) target.targetView.getContext());
                if (wrapper.getBaseContext() instanceof Activity) {
                    Activity activity = ((Activity) wrapper.getBaseContext());
                    int activityWindowIndex = indexOfActivityWindow(targetList, activity);
                    if (activityWindowIndex > i) {
                        CaptureTarget tmp = targetList.get(activityWindowIndex);
                        targetList.set(activityWindowIndex, targetList.get(i));
                        targetList.set(i, tmp);
                    }
                }
            }
        }
    }

    // Find the top-most application panel above the activity's window
    // and swap the activity's window into its place
    private static void moveActivityTargetLast(ArrayList<CaptureTarget> sortedTargets, Activity topWindowActivity) {
        // Nothing moves when the activity has no window in the list or its window is already last.
        int topActivityWindowIndex = indexOfActivityWindow(sortedTargets, topWindowActivity);
        if (topActivityWindowIndex < 0 || topActivityWindowIndex >= sortedTargets.size() - 1) {
            return;
        }

        int firstAppPanelIndex = 0;
        // Scans from the top down to the activity's own index. The first application panel found
        // wins, and if none is found the index stays 0, below the activity. Example: activity
        // window at 1, panel at 3 in a list of 4, so entries 1 and 3 swap.
        for (int i = sortedTargets.size() - 1; i >= topActivityWindowIndex; i--) {
            if (isApplicationPanel(sortedTargets.get(i).targetView)) {
                firstAppPanelIndex = i;
                break;
            }
        }

        if (firstAppPanelIndex > topActivityWindowIndex) {
            CaptureTarget tmp = sortedTargets.get(topActivityWindowIndex);
            sortedTargets.set(topActivityWindowIndex, sortedTargets.get(firstAppPanelIndex));
            sortedTargets.set(firstAppPanelIndex, tmp);
        }
    }

    /**
     * Returns the index of the first base application window whose view resolves to the given
     * activity, or -1 if there is none.
     */
    private static int indexOfActivityWindow(ArrayList<CaptureTarget> targets, Activity activity) {
        for (int i = 0; i < targets.size(); i++) {
            View target = targets.get(i).targetView;
            WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) target.getLayoutParams();
            if (layoutParams.type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                if (ActivityUtils.getActivity(target) == activity) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * LRU cache with the default size of one per entry, so the limit given is a count of bitmaps.
     */
    private static class BitmapLruCache extends LruCache<Long, Bitmap> {
        BitmapLruCache(int args) {
            super(args);
        }

        @Override
        protected void entryRemoved(boolean evicted, Long key, Bitmap oldValue, Bitmap newValue) {
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Recycles a bitmap when it is evicted, removed or replaced by a different bitmap.
            // Putting the same instance again keeps it alive.
            if (oldValue != newValue) {
                oldValue.recycle();
            }
        }
    }

    /**
     * Finds a cached bitmap whose key matches this rect's size and a slot index from 0 up. Bitmaps
     * already bound to earlier slots of this frame are skipped. On the first empty key, it creates
     * a bitmap of the rect scaled down by scale and caches it under that key. Example: with scale
     * 2, a 1080x2340 rect gets a 540x1170 bitmap.
     */
    private Bitmap obtainBitmap(Rect frameRect, int currentBitmapIndex) {
        Long cacheKey = null;
        bitmaps:
        for (int i = 0; i < 6; i++) {
            cacheKey = cacheKey(frameRect, i);

            Bitmap cachedBitmap = bitmapCache.get(cacheKey);
            // The first missing key ends the search, and cacheKey then holds the key the new
            // bitmap is stored under.
            if (cachedBitmap == null) {
                break;
            }

            // skip bitmaps already used by earlier copies of this frame
            for (int j = 0; j < currentBitmapIndex; j++) {
                if (frameBuffers[j].bitmap == cachedBitmap) {
                    continue bitmaps;
                }
            }

            return cachedBitmap;
        }

        int bitmapWidth = Math.round(frameRect.width() / scale);
        int bitmapHeight = Math.round(frameRect.height() / scale);

        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        bitmapCache.put(cacheKey, bitmap);

        return bitmap;
    }

    /**
     * Collects every window root whose view has window manager layout params and whose root
     * exposes a Surface object. Activity windows are kept only when their activity key has an
     * entry in the copied activity timestamps, and are placed by that sequence through
     * insertTarget. All other windows are appended with sequence 0. pendingViews grows in step
     * with targetList, so index i of one belongs to index i of the other.
     */
    private void collectWindowManagerTargets(List<View> views, List<Object> rootImpls, ArrayList<CaptureTarget> targetList) {
        pendingViews.clear();
        dirtyViews.clear();

        JalvibexCore.get().getActivityTimestamps().copyTo(dirtyViews);

        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view == null || !(view.getLayoutParams() instanceof WindowManager.LayoutParams)) {
                continue;
            }

            Object viewRoot = rootImpls.get(i);
            Object surfaceObj;
            try {
                // The root's surface is read by reflection. A window whose field cannot be read,
                // or does not hold a Surface, is skipped.
                surfaceObj = ReflectionCache.getSurfaceField(viewRoot).get(viewRoot);
                if (!(surfaceObj instanceof Surface)) {
                    continue;
                }
            } catch (Exception e) {
                continue;
            }

            Surface surface = (Surface) surfaceObj;

            if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_BASE_APPLICATION) {
                Activity activity = ActivityUtils.getActivity(view);
                if (activity != null) {
                    String activityName = ActivityKeys.keyOf(activity);
                    // The activity key is matched case-insensitively against the timestamp map; a
                    // null result means the activity has no entry and its window is left out.
                    Long dirtySequence = ViewFrameCapture.findValueIgnoreCase(dirtyViews, activityName);
                    if (dirtySequence != null) {
                        insertTarget(targetList, pendingViews, view, surface, dirtySequence);
                    }
                }
            } else {
                CaptureTarget target = obtainTarget();
                target.set(view, surface);
                targetList.add(target);

                pendingViews.add(0L);
            }
        }
    }

    // Keeps the targets ordered by their sequence number
    private void insertTarget(ArrayList<CaptureTarget> targetList, ArrayList<Long> sequences, View view, Surface surface, Long sequence) {
        // Inserts before the first entry whose sequence is not lower, keeping the list ascending
        // by sequence. Example: sequences [0, 5, 9] and a new 7 give index 2, then [0, 5, 7, 9].
        // Equal sequences are placed before existing ones.
        int index = 0;
        while (index < targetList.size() && sequences.get(index) < sequence) {
            index++;
        }

        CaptureTarget target = obtainTarget();
        target.set(view, surface);
        targetList.add(index, target);
        sequences.add(index, sequence);
    }

    @Override
    protected void removeCachedRect(View view) {
        super.removeCachedRect(view);
        // Also forgets the cached SurfaceView, so the next findSurfaceView searches that view
        // again.
        synchronized (surfaceViews) {
            surfaceViews.remove(view);
        }
    }

    /**
     * Runs one capture pass. Unless a copy is in flight, the finally block schedules the next
     * pass; otherwise the last copy callback schedules it through drawFrames. lastTimestamp stays
     * null on the paths that yield no frame, and that null also picks the delay passed to
     * getFrameTimeoutMs.
     */
    private void captureFrame(CaptureMode screenVideoMode) {
        // A Video pass returns before the try block when the owner is inactive or copies are
        // pending, so it posts no refresh. The pending copies' callback reschedules instead.
        if (!isOwnerActive() || pendingFrames > 0) {
            if (screenVideoMode == CaptureMode.Video) {
                return;
            }
        }

        // Clears the pool before this pass binds targets again.
        releaseTargets();

        boolean copyRequested = false;
        try {
            lastTimestamp = null;

            layoutCache.update(JalvibexCore.get());

            ensureBuffers(screenVideoMode);

            // With the layout cache disabled, the pass stamps a time and returns without copying;
            // the finally block then schedules the next pass.
            if (!layoutCache.isEnabled()) {
                if ((pixelBuffer == null)) {
                    ensureBuffers(screenVideoMode);
                }

                lastTimestamp = System.currentTimeMillis();
                return;
            }

            Activity topWindowActivity = ActivityTracker.getInstance().getTopActivity(display.getDisplayId());
            if (topWindowActivity == null) {
                lastTimestamp = null;
                return;
            }

            List<CaptureTarget> activityViews = getViewsToDraw(topWindowActivity);
            if (CollectionUtils.isEmpty(activityViews)) {
                return; // no views
            }

            // A change in the number of targets since the last pass sets the medium throttle; -1
            // marks that no pass has counted yet.
            if (lastViewIndex != -1 && lastViewIndex != activityViews.size()) {
                mediumThrottle.set(true);
            }
            lastViewIndex = activityViews.size();

            lastTimestamp = System.currentTimeMillis();

            ScreenOrientation currentOrientation = ScreenOrientation.current();
            // This hash of the target list is compared with lastRotation to detect that the set of
            // windows changed.
            int drawableHashCode = activityViews.hashCode();

            // pixelReader holds the orientation of the previous pass; a null value means reset or
            // first pass and does not count as a change.
            boolean orientationChanged = pixelReader != null && currentOrientation != pixelReader;

            // The canvas is cleared when the orientation or the target list changes, so the
            // earlier windows leave no leftover pixels.
            if (orientationChanged || lastRotation == null || lastRotation != drawableHashCode) {
                canvas.drawRGB(0, 0, 0); // clear the canvas completely to avoid rendering artifacts
            }

            // Scroll listeners are re-registered only when the target list changes, not on every
            // pass.
            if (lastRotation == null || lastRotation != drawableHashCode) {
                updateScrollListeners(activityViews);
            }

            pixelReader = currentOrientation;
            lastRotation = drawableHashCode;

            if (orientationChanged) {
                slowThrottle.set(true);
            }

            // When a throttle asks to skip, lastTimestamp is cleared so no frame is reported and
            // the next pass follows the timeout for that case.
            if (shouldCapture()) {
                lastTimestamp = null;
            } else if (drawTargets(activityViews, currentOrientation, screenVideoMode)) {
                // the next frame is scheduled once the pixel copies have finished
                copyRequested = true;
            }
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(TAG, "getDrawingCacheInternal failed", e);
            lastTimestamp = null;
        } finally {
            // Posting here only when no copy was requested keeps one refresh in flight at a time.
            if (!copyRequested) {
                MainThread.postDelayed(HandlerProvider.getHandler(), refreshRunnable, FrameCaptureBase.getFrameTimeoutMs(lastTimestamp));
            }
        }
    }

    private static boolean isActivityNotFloating(ActivityThemeInfo themeInfo) {
        return !themeInfo.IsWindowFloating;
    }

    /**
     * Returns the activity's window only while the activity is alive and its decor view exists and
     * is attached; otherwise it returns null.
     */
    private static Window getActivityWindow(Activity activity) {
        if (!ActivityUtils.isAlive(activity)) {
            return null;
        }
        if (activity.getWindow() != null) {
            View selectedFrame = activity.getWindow().peekDecorView();
            if (selectedFrame != null && ActivityUtils.isAttached(selectedFrame)) {
                return activity.getWindow();
            }
        }

        return null;
    }

    /**
     * One window to copy, either as a root view with its Surface or as a Window for the API 26
     * fallback. The two setters each clear the other form's fields, so only one form is bound at a
     * time.
     */
    private static class CaptureTarget {
        View targetView;
        Surface targetSurface;
        Window targetWindow;

        /**
         * For a Window target, the view is its decor view, which may be null; otherwise it is the
         * stored root view.
         */
        View getView() {
            if (targetWindow != null) {
                return targetWindow.peekDecorView();
            }
            return targetView;
        }

        void reset() {
            setWindow(null);
        }

        void set(View view, Surface surface) {
            targetView = view;
            targetSurface = surface;
            targetWindow = null;
        }

        void setWindow(Window window) {
            targetWindow = window;
            targetView = null;
            targetSurface = null;
        }
    }

    /**
     * Reaches the view's root through the cached reflective method. It returns true only when the
     * root exists and its surface field holds a Surface that reports isValid. A missing field is
     * logged and treated as having no surface.
     */
    private boolean hasValidSurface(View viewMightHaveSurface) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Method viewRootImplMethod = ReflectionCache.getViewRootImplMethod();
        Object viewRoot = viewRootImplMethod.invoke(viewMightHaveSurface);

        if (viewRoot == null) {
            return false;
        }

        Field surfaceField = null;
        try {
            surfaceField = ReflectionCache.getSurfaceField(viewRoot);
        } catch (Exception e) {
            Logger.warn(TAG, "Call to the getSurfaceField() method failed with exception: " + e);
        }

        if (surfaceField == null) {
            Logger.warn(TAG, "mSurface field not found in ViewRootImpl class hierarchy starting with " + String.valueOf(viewRoot.getClass()));
            return false;
        }

        Object surface = surfaceField.get(viewRoot);
        if (surface instanceof Surface) {
            return ((Surface)surface).isValid();
        }

        return false;
    }

    /**
     * Scrolling in any captured view sets the fast throttle, which shouldCapture reads to skip
     * frames. Both sides lock on the throttle object.
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollChangeListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            synchronized (fastThrottle) {
                fastThrottle.set(true);
            }
        }
    };

    /**
     * Returns a view's screen location from the cache if present. Otherwise it measures the view
     * returned by ViewUtils.findScreenView into the shared locationOnScreen array, or uses (0, 0)
     * when there is none. A layout listener is attached to the measured view so its entry is
     * dropped on layout change.
     */
    private Point getScreenLocation(View v) {
        synchronized (viewScreenLocations) {
            Point location = viewScreenLocations.get(v);
            if (location != null) {
                return location;
            }
            View screenView = ViewUtils.findScreenView(v);
            if (screenView == null) {
                location = new Point(0, 0);
                viewScreenLocations.put(v, location);
            } else {
                screenView.getLocationOnScreen(locationOnScreen);
                location = new Point(locationOnScreen[0], locationOnScreen[1]);

                screenView.removeOnLayoutChangeListener(layoutChangeListener2);
                screenView.addOnLayoutChangeListener(layoutChangeListener2);
            }

            return location;
        }
    }

    /**
     * Rejects a view only when getViewRect returned null and the view's size does not match
     * targetSize, as compared in either order by isSamePairInEitherOrder.
     */
    private boolean isViewRectValid(View view, Rect viewRect) {
        if (viewRect == null && !CaptureComparisons.isSamePairInEitherOrder(view.getWidth(), targetSize.getWidth(), view.getHeight(), targetSize.getHeight())) {
            Logger.warn(TAG, "viewRect is null in updateFrameBitmap() method");
            return false;
        }

        return true;
    }

    /**
     * Packs width, height times 10,000 and slot index times 100,000,000 into one key. Example:
     * 1080x2340 in slot 1 gives 1080 + 23,400,000 + 100,000,000 = 123,401,080. Keys stay distinct
     * while width and height are below 10,000.
     */
    private static Long cacheKey(Rect frameRect, int bitmapIndex) {
        return frameRect.width() + frameRect.height() * 10000L + bitmapIndex * 100000000L;
    }

    /**
     * Requests copies for the last three targets, which are the topmost windows. It returns true
     * when at least one copy was requested, in which case the last callback finishes the frame. It
     * returns false when nothing was requested, and the caller then schedules the next pass
     * itself.
     */
    private boolean drawTargets(List<CaptureTarget> tracked, ScreenOrientation currentOrientation, CaptureMode video) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        // The count and the slot counter are reset before any request, so a callback never reads a
        // count from an earlier frame.
        pendingFrames = Math.min(tracked.size(), 3);
        completedCopies = 0;

        int drawnCount = 0;
        // Example: with five targets, start is 2 and indexes 2, 3 and 4 are copied.
        int start = Math.max(0, tracked.size() - 3);
        copyCounter.value = 0;
        int end = tracked.size();

        // If the orientation changed since the pass began, the frame is dropped rather than copied
        // with stale geometry.
        if (ScreenOrientation.current() != currentOrientation) {
            lastTimestamp = null;
            pendingFrames = 0;
            return false;
        }

        for (int i = start; i < end; i++) {
            CaptureTarget target = tracked.get(i);
            if (!drawTarget(target, currentOrientation, video, copyCounter)) {
                drawnCount++;
                // drawnCount counts targets for which drawTarget requested nothing, and each one
                // lowers the expected copy count.
                pendingFrames--;
            }
        }

        pendingFrames = Math.max(0, pendingFrames);

        // When every target in the range requested nothing, no callback will come, so the frame is
        // cleared and false is returned.
        if (drawnCount >= end - start) {
            lastTimestamp = null;
            pendingFrames = 0;
            return false;
        }

        // The final count is the number of copies actually requested, including extra SurfaceView
        // copies. The callbacks compare completedCopies against this value.
        pendingFrames = copyCounter.value;
        return true;
    }

    /**
     * Requests the copies for one window and returns whether any was requested. If the window
     * holds a valid SurfaceView that covers at least 85 percent of the window's rect, taken as the
     * average of the width and height ratios, only the SurfaceView is copied. Otherwise the window
     * is copied, and a visible SurfaceView is copied as well so it can be drawn on top. A window
     * without a usable SurfaceView is copied only when its rect has a positive size.
     */
    private boolean drawTarget(CaptureTarget target, ScreenOrientation currentOrientation, CaptureMode video, IntHolder copyCallback) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        Size maxSize = DeviceInfoProvider.getInstance().getScreenSize();

        View targetView = target.getView();

        if (!isViewVisible(targetView)) {
            return false;
        }

        if (!hasValidSurface(targetView)) {
            return false;
        }

        Rect viewRect = getViewRect(targetView, true);
        if (!isViewRectValid(targetView, viewRect)) {
            return false;
        }

        // A null or empty rect from getViewRect leaves hasRect false, and then the coverage check
        // is skipped.
        boolean hasRect = viewRect != null && viewRect.width() > 0 && viewRect.height() > 0;
        SurfaceView surfaceView = findSurfaceView(targetView);
        boolean hasNestedSurface = surfaceView != null && surfaceView.getHolder() != null && surfaceView.getHolder().getSurface() != null
                && surfaceView.getHolder().getSurface().isValid() && surfaceView.getWidth() > 0 && surfaceView.getHeight() > 0;

        if (hasNestedSurface) {
            // A SurfaceView window without a rect uses the window's own size at the origin.
            if (viewRect == null) {
                viewRect = new Rect(0, 0, targetView.getWidth(), targetView.getHeight());
            }
            boolean honorSurfaceRect = true;
            if (hasRect) {
                float widthRatio = (float)surfaceView.getWidth() / viewRect.width() * 100.0f;
                float heightRatio = (float)surfaceView.getHeight() / viewRect.height() * 100.0f;
                float ratio = (widthRatio + heightRatio) / 2.0f;
                // Example: a 1080x1800 SurfaceView in a 1080x2340 rect gives ratios 100 and about
                // 76.9, averaging about 88.5, so only the SurfaceView is copied. A 540x900
                // SurfaceView averages about 44, so both the window and the SurfaceView are
                // copied.
                boolean nestedLayoutTransform = ratio < 85.0f;
                honorSurfaceRect = !nestedLayoutTransform;
            }

            if (honorSurfaceRect && !forceDrawAllSurfaces) {
                // The surface view covers most of the window - copy only the surface view
                offsetByWindowLocation(viewRect, surfaceView);
                requestPixelCopy(null, surfaceView, viewRect, currentOrientation, video, copyCallback);
                return true;
            }

            requestPixelCopy(target, null, viewRect, currentOrientation, video, copyCallback);

            // Also copy the surface view on top of the window
            Rect surfaceViewRect = frameBuffers[copyCallback.value].getCachedBounds();
            surfaceViewRect.set(viewRect);
            offsetByWindowLocation(surfaceViewRect, surfaceView);

            // The SurfaceView copy is requested only if its rect is visible within the screen
            // size.
            if (RectUtils.isVisible(maxSize, surfaceViewRect)) {
                pendingFrames++; // inner surfaces count as pending frames
                requestPixelCopy(null, surfaceView, surfaceViewRect, currentOrientation, video, copyCallback);
            }
            return true;
        } else if (hasRect) {
            requestPixelCopy(target, null, viewRect, currentOrientation, video, copyCallback);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Moves the rect to the SurfaceView's position in its window and gives it the SurfaceView's
     * size. Example: a rect of (0, 0, 1080, 2340) and a 1080x900 SurfaceView at (0, 300) give (0,
     * 300, 1080, 1200).
     */
    private void offsetByWindowLocation(Rect targetRect, View surfaceView) {
        surfaceView.getLocationInWindow(locationOnScreen);
        targetRect.left += locationOnScreen[0];
        targetRect.top += locationOnScreen[1];
        targetRect.right = targetRect.left + surfaceView.getWidth();
        targetRect.bottom = targetRect.top + surfaceView.getHeight();
    }

    /**
     * Binds the next slot to a bitmap and the target's geometry, then starts an asynchronous
     * PixelCopy that reports to that slot. Video copies call back on this capturer's handler;
     * other modes use the shared provider handler. Window and Surface targets are marked not to
     * clip. SurfaceView copies carry clipsBottom and the view's screen origin, which drawFrames
     * uses to trim the bitmap.
     */
    private void requestPixelCopy(CaptureTarget target, SurfaceView surfaceView, Rect targetRect, ScreenOrientation currentOrientation, CaptureMode video, IntHolder copyFinishCallback) {
        if (target == null && surfaceView == null) {
            return;
        }

        // The bitmap is chosen before the counter moves, so slots below the current index are
        // excluded from reuse.
        Bitmap bitmap = obtainBitmap(targetRect, copyFinishCallback.value);

        PixelCopyFrame frame = frameBuffers[copyFinishCallback.value++];
        Handler callbackThreadHandler = video == CaptureMode.Video ? handler : HandlerProvider.getHandler();

        if (target != null) {
            frame.configure(targetRect, bitmap, currentOrientation, false, null);

            // A Window target is copied only on API 26 or later; getViewsToDraw creates such
            // targets only on those versions.
            if (target.targetWindow != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PixelCopy.request(target.targetWindow, bitmap, frame, callbackThreadHandler);
                }
            } else {
                PixelCopy.request(target.targetSurface, bitmap, frame, callbackThreadHandler);
            }
        } else {
            frame.configure(targetRect, bitmap, currentOrientation, true, getScreenLocation(surfaceView));
            PixelCopy.request(surfaceView, bitmap, frame, callbackThreadHandler);
        }
    }

    /**
     * Sets tempRect to the canvas area for one slot. It starts from contentRect in landscape and
     * clipRect otherwise. Unless the view rect matches targetSize, it is shifted by the view's
     * offset and sized to the view's extent, both divided by scale. Example: scale 2 and view rect
     * (0, 200, 1080, 1200) add 100 to top, with width 540 and height 500.
     */
    private void computeDestRect(Rect viewRect, ScreenOrientation viewOrientation) {
        RectUtils.copy(viewOrientation == ScreenOrientation.Landscape ? contentRect : clipRect, tempRect);

        if (viewRect != null &&
                !CaptureComparisons.isSamePairInEitherOrder(viewRect.width(), targetSize.getWidth(), viewRect.height(), targetSize.getHeight())) {
            tempRect.left += (int) (viewRect.left / scale);
            tempRect.top += (int) (viewRect.top / scale);
            tempRect.right = tempRect.left + Math.round(viewRect.width() / scale);
            tempRect.bottom = tempRect.top + Math.round(viewRect.height() / scale);
        }
    }

    /**
     * Composites the finished slots and reports the frame. The next pass is posted first, so it is
     * scheduled even if drawing throws.
     */
    private void drawFrames(int frames) throws IOException {
        MainThread.postDelayed(HandlerProvider.getHandler(), refreshRunnable, FrameCaptureBase.getFrameTimeoutMs(lastTimestamp));

        Size deviceScreenSize = DeviceInfoProvider.getInstance().getScreenSize();

        // A copy callback cleared the timestamp, or the capture pass never set one, so an empty
        // frame is reported instead.
        if (lastTimestamp == null) {
            writeEmptyFrame();
        } else {
            int effectiveFrames = 0;

            // Slots are drawn in request order, so windows added later, and SurfaceViews requested
            // after their window, are painted on top.
            for (int i = 0; i < frames; i++) {
                PixelCopyFrame bufferedFrame = frameBuffers[i];
                computeDestRect(bufferedFrame.bounds, bufferedFrame.orientation);

                // A slot that is no longer ready is a SurfaceView copy whose source was invalid or
                // had no data.
                if (!bufferedFrame.ready) {
                    // fill the area of a failed copy with black
                    if (!forceDrawAllSurfaces) {
                        paint.setColor(Color.BLACK);
                        canvas.drawRect(tempRect, paint);
                    }

                    continue;
                }

                // The draw filter is created once and installed only when the settings scale
                // factor is below 1; otherwise the canvas keeps its existing filter.
                if (JalvibexCore.get().getSettings().getScaleFactor() < 1.0) {
                    if (drawFilter == null) {
                        drawFilter = new PaintFlagsDrawFilter(197, 0);
                    }
                    canvas.setDrawFilter(drawFilter);
                }

                // A SurfaceView reaching below the screen is trimmed at its bottom. Example:
                // bounds.bottom 2500, screen height 2340 and scale 2 give clipY 80, so 80 source
                // and destination rows are dropped.
                if (bufferedFrame.clipsBottom && bufferedFrame.bounds.bottom > deviceScreenSize.getHeight()) {
                    // clip bottom surface to screen
                    Rect bounds = bufferedFrame.bounds;
                    int clipY = Math.round((bounds.bottom - deviceScreenSize.getHeight()) / scale);
                    srcRect.top = 0;
                    srcRect.right = bufferedFrame.bitmap.getWidth();
                    srcRect.bottom = bufferedFrame.bitmap.getHeight() - clipY;
                    tempRect.bottom -= clipY;
                    canvas.drawBitmap(bufferedFrame.bitmap, srcRect, tempRect, paint);
                } else if (bufferedFrame.hasOrigin() && bufferedFrame.origin.y > bufferedFrame.bounds.top) {
                    // When the SurfaceView's screen origin lies below its rect's top, that many
                    // scaled rows are cut from the top of the bitmap and the destination.
                    // srcRect.left is never assigned and stays 0.
                    int clipY = Math.round((bufferedFrame.origin.y - bufferedFrame.bounds.top) / scale);
                    srcRect.top = clipY;
                    srcRect.bottom = bufferedFrame.bitmap.getHeight();
                    srcRect.right = bufferedFrame.bitmap.getWidth();
                    tempRect.top += clipY;
                    canvas.drawBitmap(bufferedFrame.bitmap, srcRect, tempRect, paint);
                } else {
                    // No trimming is needed, so the bitmap is drawn unscaled at the destination's
                    // top-left.
                    canvas.drawBitmap(bufferedFrame.bitmap, tempRect.left, tempRect.top, paint);
                }

                effectiveFrames++;
            }

            // If no slot produced pixels, an empty frame is reported and the composited canvas is
            // not read back.
            if (effectiveFrames == 0) {
                writeEmptyFrame();
                return;
            } else if (layoutCache.isEnabled()) {
                ((Buffer) pixelBuffer).rewind();
                // The canvas bitmap is copied into the pixel buffer from its start, which is why
                // the buffer is rewound first.
                bitmap.copyPixelsToBuffer(pixelBuffer);
            }

            int screenOrientation = DeviceInfoProvider.getInstance().getRotation();
            listener.onFrameReady(pixelBuffer, frameBuffer, layoutCache, lastTimestamp, false, screenOrientation, deviceScreenSize, display);
        }
    }

    /**
     * One copy slot and its completion callback. configure binds the geometry and bitmap and marks
     * the slot ready. A callback may clear ready, or clear lastTimestamp, which drops the whole
     * frame. The callback that brings completedCopies up to pendingFrames draws the frame and
     * clears the pending count.
     */
    private class PixelCopyFrame implements PixelCopy.OnPixelCopyFinishedListener {
        private Rect bounds;
        private Bitmap bitmap;
        private ScreenOrientation orientation;
        private boolean clipsBottom;
        private boolean ready;
        private Point origin;
        private Rect cachedBounds;

        @Override
        public void onPixelCopyFinished(int copyResult) {
            // The callback takes the render lock, so the counters are updated in turn with capture
            // passes and with the other callbacks.
            RenderLock.acquireRenderLock();

            int framesCount = pendingFrames;
            boolean finishFrames = false;

            try {
                if (!isOwnerActive()) {
                    return;
                }

                // A callback arriving when the frame's count is already met or is zero changes
                // nothing.
                if (completedCopies >= framesCount) {
                    return; // this may happen in rare synchronization state
                }

                // Only SurfaceView copies set clipsBottom, so their missing data only blanks that
                // slot, while any other failure drops the whole frame.
                if (clipsBottom && (copyResult == PixelCopy.ERROR_SOURCE_INVALID || copyResult == PixelCopy.ERROR_SOURCE_NO_DATA)) {
                    // surface view copies without data are left out of the frame
                    ready = false;
                } else if (copyResult != PixelCopy.SUCCESS || framesCount == 0) {
                    lastTimestamp = null;
                }

                completedCopies++;

                // Only the callback that brings the count to the expected total draws the frame;
                // earlier ones just record completion.
                if (completedCopies != framesCount) {
                    return;
                }

                finishFrames = true;
                drawFrames(framesCount);
            } catch (Exception | OutOfMemoryError e) {
                Logger.error(TAG, "onPixelCopyFinished failed", e);
            }
            finally {
                // The pending count is cleared even if drawing threw, so later passes are not
                // skipped as busy.
                if (finishFrames) {
                    pendingFrames = 0;
                }
                RenderLock.releaseRenderLock();
            }
        }

        /**
         * An origin of (0, 0) counts as no origin, so drawFrames does not trim the top.
         */
        boolean hasOrigin() {
            return origin != null && (origin.x != 0 || origin.y != 0);
        }

        /**
         * Lazily creates one Rect per slot and reuses it, so drawTarget can fill SurfaceView
         * bounds without allocating each frame.
         */
        Rect getCachedBounds() {
            if (cachedBounds == null) {
                cachedBounds = new Rect();
            }
            return cachedBounds;
        }

        /**
         * The bounds Rect is stored by reference, so it must not change until drawFrames has used
         * this slot.
         */
        void configure(Rect bounds, Bitmap bitmap, ScreenOrientation orientation, boolean clipsBottom, Point origin) {
            this.bounds = bounds;
            this.bitmap = bitmap;
            this.orientation = orientation;
            this.clipsBottom = clipsBottom;
            this.origin = origin;
            ready = true;
        }
    }
}
