/*
 * Lists and checks displays through the system DisplayManager. getDisplays can leave out a display
 * by its name, and the main-display checks compare against Display.DEFAULT_DISPLAY.
 */
package com.jalvibex.library;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.view.Display;

import java.util.ArrayList;
import java.util.List;

public final class DisplayUtils {
    /**
     * Name of the library's own virtual display, which is never captured.
     */
    static final String OWN_DISPLAY_NAME = "bgsscrncptr";

    private DisplayUtils() {
    }

    public static Display getDisplay(Context context, int displayId) {
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Null when the service is missing; DisplayManager.getDisplay also returns null for an id
        // with no display.
        return manager == null ? null : manager.getDisplay(displayId);
    }

    /**
     * skipOwn leaves out the library's own virtual display.
     */
    public static Iterable<Display> getDisplays(Context context, boolean skipOwn) {
        // Always a new list, and empty when there is no display manager.
        List<Display> displays = new ArrayList<>();
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (manager != null) {
            for (Display display : manager.getDisplays()) {
                // Matched by display name only; with skipOwn false every display is kept.
                if (!skipOwn || !OWN_DISPLAY_NAME.equals(display.getName())) {
                    displays.add(display);
                }
            }
        }
        return displays;
    }

    public static boolean isPrimaryDisplay(Display display) {
        return display != null && display.getDisplayId() == Display.DEFAULT_DISPLAY;
    }

    /**
     * PixelCopy of a window needs API 26 and works on the main display.
     */
    public static boolean supportsVideoModeV2(int displayId) {
        // For example, on API 26 with display 0 the result is true; any other display gives false
        // whatever the API level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && displayId == Display.DEFAULT_DISPLAY;
    }

    public static int getMainDisplayId() {
        return Display.DEFAULT_DISPLAY;
    }
}
