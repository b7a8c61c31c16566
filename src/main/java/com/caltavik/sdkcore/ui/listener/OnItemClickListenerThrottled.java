/*
 * Item-click listener that forwards a click to onItemClicked only when more than 1000 ms have
 * passed since the last forwarded click.
 */
package com.caltavik.sdkcore.ui.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemClickListenerThrottled implements AdapterView.OnItemClickListener {
    private static final int DELAY = 1000;
    private static Long previousTimeStamp = SystemClock.uptimeMillis();
    private static Long currentTimeStamp;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        currentTimeStamp = SystemClock.uptimeMillis();
        if (currentTimeStamp - previousTimeStamp > DELAY) {
            onItemClicked(parent, view, position, id);
            // Stamped after the callback returns, so time spent in onItemClicked also counts
            // toward the window, which all instances share statically.
            previousTimeStamp = SystemClock.uptimeMillis();
        }
    }

    public abstract void onItemClicked(AdapterView<?> parent, View view, int position, long id);
}
