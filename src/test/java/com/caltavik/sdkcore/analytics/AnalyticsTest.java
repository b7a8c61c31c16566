/*
 * Tests the analytics fan-out and event builder with Recorder, an AnalyticsWrapper that turns each
 * call into a string. MultipleAnalyticsWrapper must pass each call it gets on to each wrapper it
 * holds, in order. AnalyticsEventBuilder must resolve string resources, add the screen name as a
 * parameter, and route to logEvent or logScreenView.
 */
package com.caltavik.sdkcore.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Two separate recorders, so the calls each one received can be compared.
     */
    private final Recorder firebase = new Recorder();
    private final Recorder flurry = new Recorder();

    @Test
    public void everyWrapperGetsEveryCall() {
        MultipleAnalyticsWrapper both = new MultipleAnalyticsWrapper(firebase, flurry);
        both.startSession();
        both.logTimedEvent("pay");
        both.endTimedEvent("pay");
        // Each call adds one entry; no parameter map shows the one-argument overloads were used.
        assertEquals(List.of("session", "timed pay", "end pay"), firebase.calls);
        // Equal lists mean the second wrapper got the same calls in the same order.
        assertEquals(firebase.calls, flurry.calls);
    }

    @Test
    public void builtEventsCarryTheScreenAndItsParameters() {
        // Resource ids are resolved through the context: as the expected strings show,
        // android.R.string.ok reads OK and cancel reads Cancel.
        new AnalyticsEventBuilder(context, firebase).screenName(android.R.string.ok).eventName(android.R.string.cancel)
                .addParameter("account", "1001").logEvent();
        new AnalyticsEventBuilder(context, firebase).screenName(null, "Home", android.R.string.ok).logScreenView();
        // The event carries the screen name under Screen next to the added parameter; the screen
        // view uses the three-argument overload with the class name Home and the resolved screen
        // name.
        assertEquals(List.of("event Cancel {Screen=OK, account=1001}", "screen Home OK"), firebase.calls);
    }

    private static class Recorder implements AnalyticsWrapper {
        final List<String> calls = new ArrayList<>();

        @Override
        public void startSession() {
            calls.add("session");
        }

        @Override
        public void logEvent(String eventName, Map<String, String> parameters) {
            // A TreeMap sorts the keys, so the recorded string does not depend on the order of the
            // caller's map.
            calls.add("event " + eventName + " " + new TreeMap<>(parameters));
        }

        @Override
        public void logEvent(String eventName) {
            calls.add("event " + eventName);
        }

        @Override
        public void logScreenView(Activity activity, String className, String eventName, Map<String, String> parameters) {
            calls.add("screen " + className + " " + eventName + " " + new TreeMap<>(parameters));
        }

        @Override
        public void logScreenView(Activity activity, String className, String screenName) {
            calls.add("screen " + className + " " + screenName);
        }

        @Override
        public void logTimedEvent(String eventName, Map<String, String> parameters) {
            calls.add("timed " + eventName + " " + parameters);
        }

        @Override
        public void logTimedEvent(String eventName) {
            calls.add("timed " + eventName);
        }

        @Override
        public void endTimedEvent(String eventName) {
            calls.add("end " + eventName);
        }
    }
}
