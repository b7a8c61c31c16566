/*
 * Static rectangle helpers for screen regions. merge works on copies, so the caller's Rects are
 * never changed.
 */
package com.jalvibex.library;

import android.graphics.Rect;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

public final class RectUtils {
    private RectUtils() {
    }

    public static boolean isEmpty(Rect rect) {
        return rect == null || rect.isEmpty();
    }

    /**
     * Overlapping rectangles become their union, until none overlap.
     */
    public static List<Rect> merge(List<Rect> rects) {
        ArrayList<Rect> merged = new ArrayList<>();
        for (Rect rect : rects) {
            // The copies are what union below changes.
            merged.add(new Rect(rect));
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            // After each merge the scan starts over, because a grown rectangle may now overlap
            // ones already passed. For example, [0,0,10,10], [20,0,30,10] and [5,0,25,10] first
            // become [0,0,25,10] and [20,0,30,10], then one [0,0,30,10].
            for (int i = 0; i < merged.size() && !changed; i++) {
                for (int j = i + 1; j < merged.size(); j++) {
                    if (Rect.intersects(merged.get(i), merged.get(j))) {
                        merged.get(i).union(merged.remove(j));
                        changed = true;
                        break;
                    }
                }
            }
        }
        return merged;
    }

    public static void copy(Rect source, Rect destination) {
        destination.set(source);
    }

    /**
     * Whether any of the rectangle lies on a screen of this size.
     */
    public static boolean isVisible(Size screen, Rect rect) {
        // Edges that only touch don't count, because Rect.intersects needs a positive overlap.
        return rect != null && Rect.intersects(rect, new Rect(0, 0, screen.getWidth(), screen.getHeight()));
    }
}
