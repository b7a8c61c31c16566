/*
 * Runs the host app under Robolectric with ExampleApp as the application, so the library is
 * launched before the activity starts. It then checks that the server saw the app's token, and
 * follows a bug report from the button click through the report screen to the issue the server
 * stores. The servers are started once for the class, and waitFor lets background uploads finish
 * while the main looper is advanced.
 */
package com.jalvibex.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.jalvibex.library.FeedbackIds;
import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.ui.SendBundleActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * The library's example: mvn -B test -Dtest=JalvibexExample. The host app launches the library
 * against its stand-in server, its screen shows it running, and a bug reported from it reaches the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
public class JalvibexExample {
    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    /**
     * Polls up to 400 times, advancing the main looper 50 ms and sleeping 50 ms each round, about
     * 20 seconds in all; it does not fail on timeout, leaving the assertions after it to report
     * the failure.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    @Test
    public void hostAppRunsTheLibraryAndReportsABug() throws Exception {
        // setup runs create, start and resume; window focus is given afterwards and the looper
        // idled, so queued main-thread work runs before the server is checked.
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().windowFocusChanged(true).get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Server sessions: " + JalvibexServer.sessions());
        System.out.println(activity.status.getText());
        // The first session the server recorded carries the app's token.
        assertEquals(ExampleApp.TOKEN, JalvibexServer.sessions().get(0));
        assertTrue(Jalvibex.isLaunched());

        // The user taps "Report a bug", writes a summary on the report screen and sends it.
        activity.report.performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The report dialog starts SendBundleActivity with an intent; the shadow application
        // records that intent, and building the activity from it gives the screen that would open.
        waitFor(() -> app.peekNextStartedActivity() != null);
        SendBundleActivity screen = Robolectric.buildActivity(SendBundleActivity.class, app.getNextStartedActivity()).setup().get();
        ((TextView) screen.findViewById(FeedbackIds.summaryInput)).setText("The example's bug");
        screen.findViewById(FeedbackIds.positiveButton).performClick();
        // Waits until the issue also has at least one file, not only its report.
        waitFor(() -> !JalvibexServer.issues().isEmpty() && !JalvibexServer.issues().get(0).files.isEmpty());

        JalvibexServer.Issue issue = JalvibexServer.issues().get(0);
        System.out.println("Server issue: " + issue.report.get("summary") + ", severity " + issue.report.get("severity")
                + ", files " + issue.files.keySet());
        assertEquals("The example's bug", issue.report.get("summary").getAsString());
    }
}
