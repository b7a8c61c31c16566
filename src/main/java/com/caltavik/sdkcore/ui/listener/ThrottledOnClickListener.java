/*
 * Click listener gated by a static 320 ms throttle shared across all instances; accepted clicks go
 * to onThrottledClick.
 */
package com.caltavik.sdkcore.ui.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class ThrottledOnClickListener implements View.OnClickListener {
    private static long mLastClickTime;
    private static final long THRESHOLD = 320L;

    /**
     * Stamps the time only on success, and a gap of exactly 320 ms passes.
     */
    public static boolean allowClick() {
        if (SystemClock.elapsedRealtime() - mLastClickTime < THRESHOLD) {
            return false;
        }
        mLastClickTime = SystemClock.elapsedRealtime();
        return true;
    }

    @Override
    public void onClick(View v) {
        if (allowClick()) {
            onThrottledClick(v);
        }
    }
    
    public abstract void onThrottledClick(View v);
}
