/*
 * Looks up hidden Android framework fields and methods by reflection on View, ViewOverlay,
 * RippleDrawable and runtime classes, makes each accessible, and caches it in a static field so
 * later calls skip the lookup. Most getters throw on failure and leave the cache null, so each
 * later call retries. getExitingRipplesField and getHasFinishedExitField swallow failures and
 * return null. getDrawableField tries only once. Getters that take an object or class bind to the
 * class seen on the first successful call, and later calls return that cached member whatever they
 * are given. Nothing synchronizes the static fields.
 */
package com.jalvibex.library.screencapture;

import android.graphics.Canvas;
import android.graphics.drawable.RippleDrawable;
import android.view.View;
import android.view.ViewOverlay;

import com.jalvibex.library.Logger;
import com.jalvibex.library.ReflectionUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

abstract class ReflectionCache
{
    private static final String logTag = "n";

    // reflection cache
    private static Field surfaceField;
    private static Field exitingRipplesCountField;
    private static Field exitingRipplesField;
    private static Field backgroundField;
    private static Field maskField;
    private static Field rippleField;
    private static Field backgroundActiveField;
    private static Field rippleActiveField;
    private static Field privateFlagsField;
    private static Field dependencySortedChildrenField;
    private static Method dispatchDrawMethod;
    private static Method drawBackgroundMethod;
    private static Method viewRootImplMethod;
    private static Method overlayViewMethod;
    private static Method isOverlayEmptyMethod;
    private static Field hasFinishedExitField;
    private static Field drawableField;

    /**
     * Set after the first getDrawableField attempt whether it succeeded or not; it is what stops
     * retries.
     */
    private static boolean clipFieldInitialized;

    /**
     * Uses getDeclaredField on the first view's exact runtime class, so the member must be
     * declared on that class itself; later views reuse the cached field.
     */
    public static Field getDependencySortedChildrenField(View view) throws NoSuchFieldException {
        if (dependencySortedChildrenField == null)
        {
            dependencySortedChildrenField = view.getClass().getDeclaredField("mDependencySortedChildren");
            dependencySortedChildrenField.setAccessible(true);
        }

        return dependencySortedChildrenField;
    }

    /**
     * A failed lookup throws and leaves the cache null, so the next call tries again.
     */
    static Field getExitingRipplesCountField() throws NoSuchFieldException {
        if (exitingRipplesCountField == null)
        {
            exitingRipplesCountField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mExitingRipplesCount");
            exitingRipplesCountField.setAccessible(true);
        }
        return exitingRipplesCountField;
    }

    /**
     * The lookup is done on View.class with no parameter types and is cached after the first
     * success.
     */
    public static Method getViewRootImplMethod() throws NoSuchMethodException {
        if (viewRootImplMethod == null) {
            viewRootImplMethod = ReflectionUtils.findMethod(View.class, "getViewRootImpl", new Class[0]);
            viewRootImplMethod.setAccessible(true);
        }

        return viewRootImplMethod;
    }

    /**
     * Reflects on ViewOverlay.class with no parameter types, once per process.
     */
    static Method getOverlayViewMethod() throws NoSuchMethodException {
        if (overlayViewMethod == null)
        {
            overlayViewMethod = ReflectionUtils.findMethod(ViewOverlay.class, "getOverlayView", new Class[0]);
            overlayViewMethod.setAccessible(true);
        }

        return overlayViewMethod;
    }

    static Method isOverlayEmptyMethod() throws NoSuchMethodException {
        if (isOverlayEmptyMethod == null)
        {
            isOverlayEmptyMethod = ReflectionUtils.findMethod(ViewOverlay.class, "isEmpty", new Class[0]);
            isOverlayEmptyMethod.setAccessible(true);
        }

        return  isOverlayEmptyMethod;
    }

    /**
     * Shared by all views, since it is resolved on View.class rather than a runtime class.
     */
    static Field getPrivateFlagsField() throws NoSuchFieldException {
        if (privateFlagsField == null)
        {
            privateFlagsField = ReflectionUtils.getDeclaredField(View.class, "mPrivateFlags");
            privateFlagsField.setAccessible(true);
        }

        return privateFlagsField;
    }

    /**
     * This and the next three getters all resolve on RippleDrawable.class and follow the same
     * throw-and-retry rule.
     */
    static Field getRippleActiveField() throws NoSuchFieldException {
        if (rippleActiveField == null)
        {
            rippleActiveField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mRippleActive");
            rippleActiveField.setAccessible(true);
        }

        return rippleActiveField;
    }

    static Field getBackgroundActiveField() throws NoSuchFieldException {
        if (backgroundActiveField == null)
        {
            backgroundActiveField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mBackgroundActive");
            backgroundActiveField.setAccessible(true);
        }

        return backgroundActiveField;
    }

    static Field getMaskField() throws NoSuchFieldException {
        if (maskField == null)
        {
            maskField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mMask");
            maskField.setAccessible(true);
        }

        return maskField;
    }

    static Field getBackgroundField() throws NoSuchFieldException {
        if (backgroundField == null)
        {
            backgroundField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mBackground");
            backgroundField.setAccessible(true);
        }

        return backgroundField;
    }

    static Field getRippleField() throws NoSuchFieldException {
        if (rippleField == null)
        {
            rippleField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mRipple");
            rippleField.setAccessible(true);
        }

        return rippleField;
    }

    /**
     * Resolved from the runtime class of the first viewRootImpl passed in and reused after that.
     */
    public static Field getSurfaceField(Object viewRootImpl) throws NoSuchFieldException {
        if (surfaceField == null) {
            surfaceField = ReflectionUtils.findField(viewRootImpl.getClass(), "mSurface");
            surfaceField.setAccessible(true);
        }
        return surfaceField;
    }

    /**
     * Swallows any lookup failure and returns null, so callers must test for null; while the cache
     * is null every call tries the lookup again.
     */
    static Field getExitingRipplesField()
    {
        if (exitingRipplesField == null)
        {
            try {
                exitingRipplesField = ReflectionUtils.getDeclaredField(RippleDrawable.class, "mExitingRipples");
                exitingRipplesField.setAccessible(true);
            } catch (Exception e) {
                // field unavailable, null is returned
            }
        }

        return exitingRipplesField;
    }

    /**
     * Looks up the method with a single Canvas parameter on View.class.
     */
    static Method getDispatchDrawMethod() throws NoSuchMethodException {
        if (dispatchDrawMethod == null)
        {
            dispatchDrawMethod = ReflectionUtils.findMethod(View.class, "dispatchDraw", Canvas.class);
            dispatchDrawMethod.setAccessible(true);
        }

        return dispatchDrawMethod;
    }

    static Method getDrawBackgroundMethod() throws NoSuchMethodException {
        if (drawBackgroundMethod == null)
        {
            drawBackgroundMethod = ReflectionUtils.findMethod(View.class, "drawBackground", Canvas.class);
            drawBackgroundMethod.setAccessible(true);
        }

        return drawBackgroundMethod;
    }

    /**
     * Bound to the class of the first entry passed in; failures return null and are retried on the
     * next call.
     */
    static Field getHasFinishedExitField(Object ripplesEntry)
    {
        if (hasFinishedExitField == null)
        {
            try {
                hasFinishedExitField = ReflectionUtils.getDeclaredField(ripplesEntry.getClass(), "mHasFinishedExit");
                hasFinishedExitField.setAccessible(true);
            } catch (Exception e) {
                // field unavailable, null is returned
            }
        }
        return hasFinishedExitField;
    }

    /**
     * Only one attempt is made: the flag is set even after a NoSuchFieldException, so later calls
     * return null without retrying, and a class passed after the first call has no effect.
     */
    public static Field getDrawableField(Class wrappedDrawableClass) {
        if (!clipFieldInitialized) {
            try {
                initClipDrawableField(wrappedDrawableClass);
            } catch (NoSuchFieldException ex) {
                Logger.error(logTag, "Failed to initialize sClipDrawableWrappedDrawableField", ex);
            }
            clipFieldInitialized = true;
        }

        return drawableField;
    }

    /**
     * Leaves an already cached field untouched.
     */
    private static void initClipDrawableField(Class clazz) throws NoSuchFieldException {
        if(drawableField == null) {
            drawableField = ReflectionUtils.findField(clazz, "mDrawable");
            drawableField.setAccessible(true);
        }
    }
}
