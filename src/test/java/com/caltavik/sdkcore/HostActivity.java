package com.caltavik.sdkcore;

import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.caltavik.sdkcore.base.BaseActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test host: a BaseActivity that starts with the fragment handed to start().
 */
public class HostActivity extends BaseActivity {
    private static Fragment initial;

    public static HostActivity start(Fragment fragment) {
        initial = fragment;
        return Robolectric.buildActivity(HostActivity.class).setup().visible().get();
    }

    /**
     * Runs the main looper, moving the clock on, until the condition holds, while background threads
     * and servers work.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(com.google.android.material.R.style.Theme_Material3_Light_NoActionBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getInitialFragment() {
        return initial;
    }
}
