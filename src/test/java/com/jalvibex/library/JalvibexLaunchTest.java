/*
 * Checks the library's launch life cycle against the local server. A known token opens a session
 * whose settings the library adopts, and recording starts. An unknown token leaves nothing
 * launched, and an unreachable server URL still launches, with default settings. Pause and resume
 * switch recording, stop ends the launch, and relaunch opens a new session. Two tests cover what a
 * launch reports about the previous run: a crash during launch and an abnormal process exit.
 */
package com.jalvibex.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ApplicationExitInfo;
import android.content.Context;
import android.os.Looper;

import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.kill.JalvibexProcessExitException;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * Launch: the session with the server decides whether the library runs and with which
 * settings; pause, resume, stop and relaunch change what runs.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvibexLaunchTest {
    /**
     * Token the local server knows; its server settings are the ones compared against below.
     */
    private static final String TOKEN = "example-app-token";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    @After
    public void stopLibrary() {
        JalvibexReportTest.closeScreens();
        // Resuming before stop keeps a paused library from staying paused into the next test.
        Jalvibex.resume();
        Jalvibex.stop();
        idle();
    }

    /**
     * Runs the tasks queued on the main looper, so work posted by launch has happened before the
     * assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens a host screen right after launch, so the library has an activity to work with. The
     * idle then runs the work posted for both.
     */
    private static Application launchWithActivity(String token) {
        Application app = RuntimeEnvironment.getApplication();
        Jalvibex.launch(app, token);
        JalvibexReportTest.hostScreen();
        idle();
        return app;
    }

    @Test
    public void knownTokenStartsASessionWithTheServersSettingsAndRecords() {
        // Counting sessions before and after isolates this launch from sessions that earlier tests
        // opened on the same server.
        int sessions = JalvibexServer.sessions().size();
        launchWithActivity(TOKEN);

        assertTrue(Jalvibex.isLaunched());
        assertEquals(sessions + 1, JalvibexServer.sessions().size());
        // High comes from the server's settings for this token. The unreachable-server test shows
        // Medium as the value without them.
        assertEquals(IssueSeverity.High, JalvibexCore.get().getSettings().getDefaultSeverity());
        assertTrue(JalvibexCore.get().isRecording());
    }

    @Test
    public void unknownTokenMakesLaunchGiveUp() {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), "no-such-token");
        idle();

        assertFalse(Jalvibex.isLaunched());
        // After the launch gives up, the core keeps neither the token nor any settings.
        assertNull(JalvibexCore.get().getToken());
        assertNull(JalvibexCore.get().getSettings());
    }

    @Test
    public void unreachableServerFromTheLaunchOptionLeavesDefaultSettings() {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN,
                new LaunchOptions().setServerUrl("http://localhost:8080/jalvibex-gone/"));
        idle();

        assertTrue(Jalvibex.isLaunched());
        assertEquals(IssueSeverity.Medium, JalvibexCore.get().getSettings().getDefaultSeverity());
    }

    @Test
    public void pauseStopsRecordingUntilResume() {
        launchWithActivity(TOKEN);

        Jalvibex.pause();
        idle();
        assertFalse(Jalvibex.isResumed());
        assertFalse(JalvibexCore.get().isRecording());

        Jalvibex.resume();
        idle();
        assertTrue(Jalvibex.isResumed());
        assertTrue(JalvibexCore.get().isRecording());
    }

    @Test
    public void stopEndsTheLaunchAndRelaunchStartsANewSession() {
        launchWithActivity(TOKEN);
        Jalvibex.stop();
        idle();
        assertFalse(Jalvibex.isLaunched());
        assertFalse(JalvibexCore.get().isRecording());

        int sessions = JalvibexServer.sessions().size();
        Jalvibex.relaunch();
        idle();
        assertTrue(Jalvibex.isLaunched());
        assertEquals(sessions + 1, JalvibexServer.sessions().size());
    }

    @Test
    public void launchCrashIsSentBeforeTheNextLaunchReturns() {
        Application app = RuntimeEnvironment.getApplication();
        Jalvibex.launch(app, TOKEN, new LaunchOptions().setServerUrl("http://localhost:8080/jalvibex-gone/"));
        // Calling the handler directly simulates an uncaught exception during launch, and the
        // stored flag marks it as a launch crash.
        Jalvibex.onUncaughtException(Thread.currentThread(), new IllegalStateException("no config at start"));
        assertTrue(JalvibexCore.get().getPreferences().isLaunchCrash());
        Jalvibex.stop();

        // With launch-crash detection on, the stored crash is sent before launch returns. The
        // issue is therefore checked at once, with no waitFor, and the flag is found cleared.
        Jalvibex.launch(app, TOKEN, new LaunchOptions().setDetectAppLaunchCrash(true));
        assertNotNull(JalvibexReportTest.issueWithSummary("java.lang.IllegalStateException"));
        assertFalse(JalvibexCore.get().getPreferences().isLaunchCrash());
    }

    @Test
    public void abnormalExitOfThePreviousProcessIsReportedOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Records a low-memory exit of the previous process in the shadow activity manager, where
        // the library looks for exit information.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).addApplicationExitInfo(ShadowActivityManager.ApplicationExitInfoBuilder.newBuilder()
                .setReason(ApplicationExitInfo.REASON_LOW_MEMORY).setTimestamp(System.currentTimeMillis()).build());
        LaunchOptions options = new LaunchOptions().setDetectAppExit(true);
        // Summary the report of a detected exit carries, built from the exception's class name.
        String exit = "Handled " + JalvibexProcessExitException.class.getName();
        Jalvibex.launch(app, TOKEN, options);
        JalvibexReportTest.waitFor(() -> JalvibexReportTest.issueWithSummary(exit) != null);

        Jalvibex.stop();
        Jalvibex.launch(app, TOKEN, options);
        // The second launch sees the same exit record. Waiting for a later upload gives a repeated
        // exit report time to reach the server before the count.
        Jalvibex.upload("After the next launch", "", null);
        JalvibexReportTest.waitFor(() -> JalvibexReportTest.issueWithSummary("After the next launch") != null);
        // Exactly one issue with the exit summary across the server's whole list shows that the
        // second launch did not report the same exit again.
        assertEquals(1, JalvibexServer.issues().stream().filter(issue -> exit.equals(issue.report.get("summary").getAsString())).count());
    }
}
