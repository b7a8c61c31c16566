/*
 * Tests how reports are built and delivered. They cover uploads from code, the report screen with
 * its fields, screenshot drawing and removal, discarding a report, keeping reports while the
 * server is down, and the triggers that open the report screen (notification, shake, system
 * screenshot). The class also holds helpers the other test classes import: the shared screens list
 * with hostScreen and closeScreens, waitFor, and issueWithSummary. Tests launch against the local
 * server, most open a host screen, and they poll the server's issue list. Teardown closes every
 * recorded screen and stops the library.
 */
package com.jalvibex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.ui.EditScreenshotActivity;
import com.jalvibex.library.ui.NotificationBugReportProxyActivity;
import com.jalvibex.library.ui.SendBundleActivity;

import com.jalvibex.library.contracts.types.IssueSeverity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * Reports: from code, from the report screen, and kept until they can be sent.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvibexReportTest {
    private static final String TOKEN = "example-app-token";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    /**
     * Every activity controller a test opens, from this class or the others, is added here so
     * closeScreens can end it. The list is static and outlives a test instance, so it must be
     * cleared after each test.
     */
    static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * A screen of the host app; like the library's screens, it is closed after the test, so the
     * next test starts with none.
     */
    static Activity hostScreen() {
        // Besides setup, windowFocusChanged(true) gives the activity's window focus, as on a
        // device.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup().windowFocusChanged(true);
        screens.add(host);
        return host.get();
    }

    static void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
        // Clearing stops the next test from closing the same controllers a second time.
        screens.clear();
    }

    @After
    public void stopLibrary() {
        closeScreens();
        Jalvibex.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper and the clock run (capture runs on delayed tasks) until the condition
     * holds.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 400 times. Each round advances the looper clock by 50 ms and also sleeps 50
        // ms of real time, so the wait lasts at most about 20 seconds of each. The sleep lets work
        // on other threads, such as the HTTP calls to the server, make progress. A final check
        // fails the test with "timed out".
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static JalvibexServer.Issue issueWithSummary(String summary) {
        for (JalvibexServer.Issue issue : JalvibexServer.issues()) {
            // An issue with the summary but no files is skipped, so a caller waiting on this sees
            // the report together with its attachments.
            if (summary.equals(issue.report.get("summary").getAsString()) && !issue.files.isEmpty()) {
                return issue;
            }
        }
        // Null is the "not yet" answer that waitFor polls on.
        return null;
    }

    @Test
    public void uploadSendsTheReportWithItsScreenshot() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        hostScreen();

        Jalvibex.upload("Login fails", "The spinner never stops", IssueSeverity.Critical, new ArrayList<>(Arrays.asList("login", "ui")));
        waitFor(() -> issueWithSummary("Login fails") != null);

        JalvibexServer.Issue issue = issueWithSummary("Login fails");
        assertEquals("Critical", issue.report.get("severity").getAsString());
        // Labels arrive as a JSON array, in the given order.
        assertEquals("[\"login\",\"ui\"]", issue.report.get("labels").toString());
        assertNotNull(issue.files.get("screenshot.png"));
    }

    /**
     * Opens the report screen the way an app would. showReportDialog starts SendBundleActivity
     * asynchronously, so this waits for the started intent and builds the activity from it. The
     * controller joins screens for teardown.
     */
    private static SendBundleActivity openReportScreen(String token) throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), token);
        hostScreen();
        // Runs the work posted by launch and the host screen before asking for the report screen.
        shadowOf(Looper.getMainLooper()).idle();
        Jalvibex.showReportDialog();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        ActivityController<SendBundleActivity> screen = Robolectric.buildActivity(SendBundleActivity.class, app.getNextStartedActivity()).setup();
        screens.add(screen);
        return screen.get();
    }

    /**
     * Clicks, then runs whatever the click posted to the main looper, so the next assertion sees
     * its effects.
     */
    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportScreenSendsWhatTheUserWroteWithTheScreenshotDrawnOn() throws Exception {
        SendBundleActivity screen = openReportScreen(TOKEN);
        ((TextView) screen.findViewById(FeedbackIds.summaryInput)).setText("Pay button does nothing");
        ((TextView) screen.findViewById(FeedbackIds.labelsInput)).setText("billing , pay");
        // Labels are typed with spaces around the comma; the server receives them trimmed, as
        // checked below.
        click(screen, FeedbackIds.severityBlocker);

        click(screen, FeedbackIds.editScreenshotButton);
        // The editor was started for a result. Its intent is kept to build the editor and later to
        // route the result back.
        Intent editIntent = shadowOf(screen).getNextStartedActivityForResult().intent;
        EditScreenshotActivity editor = Robolectric.buildActivity(EditScreenshotActivity.class, editIntent).setup().get();
        ((RadioButton) editor.findViewById(FeedbackIds.colorRed)).setChecked(true);
        View body = editor.findViewById(FeedbackIds.bodyLayout);
        long now = SystemClock.uptimeMillis();
        // A down, move, up sequence from (10,10) to (60,40) on the body draws one stroke in the
        // chosen red.
        body.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        body.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 60, 40, 0));
        click(editor, FeedbackIds.saveButton);
        // Hands the editor's result intent back to the report screen as if the editor had
        // finished, which is how the drawn-on picture reaches the report.
        shadowOf(screen).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());

        click(screen, FeedbackIds.positiveButton);
        waitFor(() -> issueWithSummary("Pay button does nothing") != null);

        JalvibexServer.Issue issue = issueWithSummary("Pay button does nothing");
        assertEquals("Blocker", issue.report.get("severity").getAsString());
        assertEquals("[\"billing\",\"pay\"]", issue.report.get("labels").toString());
        // The annotated flag and the second file show that both the plain and the drawn-on
        // screenshot are sent.
        assertTrue(issue.report.getAsJsonObject("screenshot").get("annotated").getAsBoolean());
        assertNotNull(issue.files.get("screenshot.png"));
        assertNotNull(issue.files.get("annotated_screenshot.png"));
    }

    @Test
    public void requiredFieldsShowTheirErrorsAndHoldBackSend() throws Exception {
        // With this token the empty summary shows an error and send starts disabled.
        SendBundleActivity screen = openReportScreen("strict-app-token");
        TextView summary = screen.findViewById(FeedbackIds.summaryInput);
        View send = screen.findViewById(FeedbackIds.positiveButton);

        assertNotNull(summary.getError());
        assertFalse(send.isEnabled());

        // Filling in summary, description, e-mail and labels is enough to clear the error and
        // enable send. The check follows the text changes, with no click needed.
        summary.setText("Something");
        ((TextView) screen.findViewById(FeedbackIds.descriptionInput)).setText("Details");
        ((TextView) screen.findViewById(FeedbackIds.emailInput)).setText("user@example.com");
        ((TextView) screen.findViewById(FeedbackIds.labelsInput)).setText("ui");
        assertNull(summary.getError());
        assertTrue(send.isEnabled());
    }

    @Test
    public void discardedReportKeepsNothing() throws Exception {
        SendBundleActivity screen = openReportScreen(TOKEN);
        File reports = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jalvibex/reports");
        // Opening the report screen writes one entry under files/jalvibex/reports. After discard
        // is confirmed, the count is polled rather than checked at once.
        assertEquals(1, reports.listFiles().length);

        click(screen, FeedbackIds.negativeButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        waitFor(() -> reports.listFiles().length == 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reportThatCantBeSentIsSentOnTheNextLaunch() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN,
                new LaunchOptions().setServerUrl("http://localhost:8080/jalvibex-down/"));
        hostScreen();
        Jalvibex.upload("Sent on the next launch", "The server was down", IssueSeverity.High);
        // Waits until the report sits in the sender's queue with at least one failed attempt
        // against the unreachable URL, so it is known to be kept rather than dropped.
        waitFor(() -> !ReportSender.getInstance().getQueue().isEmpty() && ReportSender.getInstance().getQueue().get(0).SendErrorCount > 0);

        Jalvibex.stop();
        // This launch uses the default server, and the report queued earlier is sent without
        // another upload call.
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        waitFor(() -> issueWithSummary("Sent on the next launch") != null);
    }

    @Test
    public void reportCreatedForTheAppIsUploadedAsTheAppChangedIt() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        hostScreen();
        AtomicBoolean uploaded = new AtomicBoolean();
        // createReport hands a report to the callback, where the app changes it and uploads it
        // itself. Upload's return value is captured to check that the report was accepted.
        Jalvibex.createReport(report -> {
            report.setSummary("Changed by the app");
            report.setSeverity(IssueSeverity.VeryLow);
            uploaded.set(Jalvibex.upload(report));
        });
        waitFor(() -> issueWithSummary("Changed by the app") != null);

        assertTrue(uploaded.get());
        JalvibexServer.Issue issue = issueWithSummary("Changed by the app");
        assertEquals("VeryLow", issue.report.get("severity").getAsString());
        // A report uploaded from code carries the source label "code_upload".
        assertEquals("code_upload", issue.report.getAsJsonObject("source").get("label").getAsString());
    }

    @Test
    public void notificationOpensTheReportScreen() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        hostScreen();
        // The proxy is what the notification opens. Creating and destroying it is enough for the
        // report screen to be started.
        ActivityController<NotificationBugReportProxyActivity> proxy = Robolectric.buildActivity(NotificationBugReportProxyActivity.class).create();
        proxy.destroy();

        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        assertEquals(SendBundleActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void threeStrongMovesWithinASecondAreAShake() throws Exception {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        hostScreen();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Drops activity starts left from launch and the host screen, so a started activity seen
        // later can only come from the trigger.
        app.clearNextStartedActivities();

        // 30 on the x axis counts as a strong move. Two events don't start the report screen and a
        // third does. All three are sent back to back, well within a second.
        SensorEvent strong = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 0f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(strong);
        shadowOf(sensors).sendSensorEventToListeners(strong);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.peekNextStartedActivity());

        shadowOf(sensors).sendSensorEventToListeners(strong);
        waitFor(() -> app.peekNextStartedActivity() != null);
        // The report screen's intent carries what opened it under "jalvibex:reportSource".
        CreateIssueRequest.Source source = (CreateIssueRequest.Source) app.getNextStartedActivity().getSerializableExtra("jalvibex:reportSource");
        assertEquals("shake", source.label);
    }

    @Test
    public void systemScreenshotOpensTheReportScreen() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        hostScreen();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();

        // A change notified on an image URI under the external media store is what a new system
        // screenshot looks like to the library's observer.
        RuntimeEnvironment.getApplication().getContentResolver().notifyChange(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "Screenshot_20250101.png"), null);
        waitFor(() -> app.peekNextStartedActivity() != null);
        CreateIssueRequest.Source source = (CreateIssueRequest.Source) app.getNextStartedActivity().getSerializableExtra("jalvibex:reportSource");
        assertEquals("screenshot", source.label);
    }

    @Test
    public void removedScreenshotIsNotSent() throws Exception {
        SendBundleActivity screen = openReportScreen(TOKEN);
        ((TextView) screen.findViewById(FeedbackIds.summaryInput)).setText("Without the picture");
        // Removal asks for confirmation; once it is confirmed, the screenshot container is hidden.
        click(screen, FeedbackIds.removeScreenshotButton);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, screen.findViewById(FeedbackIds.screenshotContainer).getVisibility());

        click(screen, FeedbackIds.positiveButton);
        waitFor(() -> issueWithSummary("Without the picture") != null);
        // Only report.json is sent, so no screenshot file goes with the report.
        assertEquals(Collections.singleton("report.json"), issueWithSummary("Without the picture").files.keySet());
    }
}
