/*
 * Checks the throttled click listeners against the main looper's fake clock. Each listener lets
 * one click through and drops any that come too soon after it. Time moves only through pass, so
 * the gaps tested here are exact.
 */
package com.caltavik.sdkcore.ui.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ThrottledListenersTest {
    private final List<String> clicks = new ArrayList<>();
    private final View view = new View(RuntimeEnvironment.getApplication());

    @Test
    public void aSecondClickInsideTheWindowIsDropped() {
        OnClickListenerThrottled pay = new OnClickListenerThrottled() {
            @Override
            public void onClicked(View v) {
                clicks.add("pay");
            }
        };
        ThrottledOnClickListener report = new ThrottledOnClickListener() {
            @Override
            public void onThrottledClick(View v) {
                clicks.add("report");
            }
        };
        pass(60_000);
        pay.onClick(view);
        report.onClick(view);
        pay.onClick(view);
        report.onClick(view);
        // Report: accepted, dropped, then accepted 400 ms later, so its window is at most 400.
        // Pay: dropped at 400 and accepted at 600, so its window is above 400 and at most 600.
        pass(400);
        pay.onClick(view);
        report.onClick(view);
        pass(200);
        pay.onClick(view);

        assertEquals(List.of("pay", "report", "report", "pay"), clicks);
    }

    @Test
    public void itemClicksAreLetThroughOncePerSecond() {
        OnItemClickListenerThrottled open = new OnItemClickListenerThrottled() {
            @Override
            public void onItemClicked(AdapterView<?> parent, View view, int position, long id) {
                clicks.add("item " + position);
            }
        };
        pass(60_000);
        open.onItemClick(null, view, 1, 1);
        // Item 2 comes exactly 1000 ms after item 1 and is dropped, while item 3 at 1001 ms
        // passes, so the gap must be more than a full second.
        pass(1000);
        open.onItemClick(null, view, 2, 2);
        pass(1);
        open.onItemClick(null, view, 3, 3);

        assertEquals(List.of("item 1", "item 3"), clicks);
    }

    /** Each test's clock starts again while the listeners' time stamps stay: a minute passes earlier taps. */
    private static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
