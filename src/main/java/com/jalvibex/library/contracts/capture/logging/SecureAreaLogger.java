/*
 * Contract for recording screen areas as rectangles, either one at a time or as a list.
 */
package com.jalvibex.library.contracts.capture.logging;

import android.graphics.Rect;

import java.util.List;

public interface SecureAreaLogger {
    void logSecureArea(Rect area);
    void logSecureArea(List<Rect> areas);
}
