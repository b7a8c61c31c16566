/*
 * Click listener that drops clicks arriving within 500 ms of the last accepted one and forwards
 * the rest to onClicked.
 */
package com.caltavik.sdkcore.ui.listener;

import android.os.SystemClock;
import android.view.View;

public abstract class OnClickListenerThrottled implements View.OnClickListener {
    private static final int DELAY = 500;
    /**
     * Static, so one window is shared by every instance of every subclass; it starts counting when
     * the class loads.
     */
    private static Long previousTimeStamp = SystemClock.uptimeMillis();
    private static Long currentTimeStamp;

    @Override
    public void onClick(View v) {
        currentTimeStamp = SystemClock.uptimeMillis();
        if (currentTimeStamp - previousTimeStamp > DELAY) {
            onClicked(v);
            previousTimeStamp = SystemClock.uptimeMillis();
        }
    }
    public abstract void onClicked(View v);
}
