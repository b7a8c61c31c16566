package com.jalvibex.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;

import com.jalvibex.library.AppContext;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.ReportSettings;

/**
 * Screen facts for capture. A capture is drawn into a square as wide as the screen's long side,
 * scaled down by the video scale for video and at full size for a single frame, so either
 * orientation fits with no offset.
 */
public final class DeviceInfoProvider {
    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    private volatile Float savedDensity;
    private volatile long lastFrameTime;

    private DeviceInfoProvider() {
    }

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    private static Context context() {
        return AppContext.get();
    }

    private static Display display() {
        Context context = context();
        DisplayManager manager = context == null ? null : (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        return manager == null ? null : manager.getDisplay(Display.DEFAULT_DISPLAY);
    }

    public Float getScreenDensity() {
        return getDensity();
    }

    public float getDensity() {
        Context context = context();
        return context == null ? 1.0f : context.getResources().getDisplayMetrics().density;
    }

    public boolean isDensityChanged() {
        return savedDensity != null && savedDensity != getDensity();
    }

    public void updateDensity() {
        savedDensity = getDensity();
    }

    /**
     * Takes the current density as the one to compare with.
     */
    public void refresh() {
        updateDensity();
    }

    public int getOrientation() {
        Context context = context();
        return context == null ? Configuration.ORIENTATION_PORTRAIT : context.getResources().getConfiguration().orientation;
    }

    public int getRotation() {
        Display display = display();
        return display == null ? 0 : display.getRotation();
    }

    public boolean isSmallScreen() {
        Context context = context();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp < 360;
    }

    /**
     * 1 for a phone, 2 for a tablet.
     */
    public int getDeviceType() {
        Context context = context();
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? 2 : 1;
    }

    /**
     * The whole screen in pixels, as it is turned now.
     */
    public Size getScreenSize() {
        Display display = display();
        if (display == null) {
            return getAppResolution();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public Size getPortraitSize() {
        Size size = getScreenSize();
        return new Size(Math.min(size.getWidth(), size.getHeight()), Math.max(size.getWidth(), size.getHeight()));
    }

    /**
     * The app's window in pixels.
     */
    public Size getAppResolution() {
        Context context = context();
        if (context == null) {
            return new Size(1, 1);
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Screen pixels per captured pixel.
     */
    public float getScaleFactor(CaptureMode mode) {
        if (mode == CaptureMode.SingleFrame) {
            return 1.0f;
        }
        ReportSettings settings = JalvibexCore.get().getSettings();
        float scale = settings == null ? 0.5f : settings.getScaleFactor();
        return scale <= 0 ? 1.0f : 1.0f / scale;
    }

    /**
     * The capture square.
     */
    public Size getResolution(CaptureMode mode) {
        Size screen = getScreenSize();
        int side = Math.max(1, Math.round(Math.max(screen.getWidth(), screen.getHeight()) / getScaleFactor(mode)));
        return new Size(side, side);
    }

    /**
     * The screen as captured, turned as it is now.
     */
    public Size getScaledSize(CaptureMode mode) {
        Size screen = getScreenSize();
        float factor = getScaleFactor(mode);
        return new Size(Math.max(1, Math.round(screen.getWidth() / factor)), Math.max(1, Math.round(screen.getHeight() / factor)));
    }

    public int getStatusBarHeight(CaptureMode mode) {
        return 0;
    }

    public int getOffset(CaptureMode mode) {
        return 0;
    }

    /**
     * Screen width the app's window does not cover, such as a side navigation bar.
     */
    public int getScreenPadding() {
        return getScreenSize().getWidth() - getAppResolution().getWidth();
    }

    public void notifyNewFrame() {
        lastFrameTime = System.currentTimeMillis();
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }
}
