/*
 * Tests screen recording. Frames are encoded into video fragments that a report lists and carries,
 * and secure rectangles are blacked out of captured images. Frames are skipped while a secure view
 * is registered. The fragment store keeps only one generation on disk, and the media projection
 * mode asks for consent. Before and after each test the capture singleton and the no-video reason
 * are reset, so every test starts as a new process would.
 */
package com.jalvibex.library;

import static com.jalvibex.library.JalvibexReportTest.closeScreens;
import static com.jalvibex.library.JalvibexReportTest.hostScreen;
import static com.jalvibex.library.JalvibexReportTest.issueWithSummary;
import static com.jalvibex.library.JalvibexReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.screencapture.DisplayCaptureManager;
import com.jalvibex.library.screencapture.ScreenCaptureMediaProjectionService;
import com.jalvibex.library.screencapture.ScreenCaptureRequestPermissionsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaCodec;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import javax.imageio.ImageIO;

import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * Screen recording: frames encoded into video fragments that reports carry, secure areas
 * blacked out, frames skipped while a secure view covers the screen, and the media projection mode's consent.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvibexVideoTest {
    private static final String TOKEN = "example-app-token";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    /**
     * As in a new process: the capture (one per process, keeping the video mode it was first
     * started in) is made anew, and no reason against video is known yet.
     */
    @Before
    public void newCapture() throws Exception {
        // The static field "instance" is cleared by reflection, so the next use builds a new
        // capture with the current launch's options.
        Field instance = DisplayCaptureManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        JalvibexCore.get().setNoVideoReason(NoVideoReason.Unknown);
    }

    @After
    public void stopLibrary() throws Exception {
        closeScreens();
        Jalvibex.stop();
        shadowOf(Looper.getMainLooper()).idle();
        // Resets again after stopping, so this test's capture can't leak into a later test class
        // either.
        newCapture();
    }

    /**
     * Returns the host screen, so tests can reach its window or the activities it started.
     */
    private static Activity launch(LaunchOptions options) {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN, options);
        Activity activity = hostScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The device's H.264 encoder, here Robolectric's codec: it hands on what it is given, so a
     * fragment holds the frames as the library fed them (YUV 4:2:0).
     */
    private static void addEncoder() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(1 << 20, 1 << 20, (in, out) -> out.put(in)));
    }

    /**
     * Returns the type of the last entry whose type starts with "skip", or null when there is
     * none. Each later match overwrites the one before.
     */
    private static String lastSkip() {
        String last = null;
        for (EventSerializer.Entry entry : JalvibexCore.get().getEventSerializer().getEntries()) {
            last = entry.type.startsWith("skip") ? entry.type : last;
        }
        return last;
    }

    @Test
    public void recordingIsEncodedIntoFragmentsThatTheReportCarries() throws Exception {
        addEncoder();
        launch(new LaunchOptions());
        String files = RuntimeEnvironment.getApplication().getFilesDir().getPath();
        // Waits until an event entry points at a non-empty file under the app's files directory,
        // that is, until a fragment has been written.
        waitFor(() -> JalvibexCore.get().getEventSerializer().getEntries().stream().anyMatch(e -> e.path != null && e.path.startsWith(files) && new File(e.path).length() > 0));
        Jalvibex.upload("With the video", "", null);
        waitFor(() -> issueWithSummary("With the video") != null);

        JalvibexServer.Issue issue = issueWithSummary("With the video");
        // One YUV 4:2:0 frame is width×height bytes of luma plus half as much chroma, with both
        // sides rounded down to even. For a 720×1280 video size that is 720×1280×3/2 = 1,382,400
        // bytes.
        int frameBytes = (JalvibexCore.get().getConfig().getVideoSize().getWidth() & ~1) * (JalvibexCore.get().getConfig().getVideoSize().getHeight() & ~1) * 3 / 2;
        int encoded = 0;
        for (JsonElement fragment : issue.report.getAsJsonArray("video")) {
            JsonObject item = fragment.getAsJsonObject();
            assertTrue(item.get("HasVideo").getAsBoolean());
            byte[] file = issue.files.get(item.get("file").getAsString());
            assertNotNull(file);
            // Because the encoder passes frames through, each fragment file is a whole number of
            // frames. The count summed over all fragments must be at least one.
            assertEquals(0, file.length % frameBytes);
            encoded += file.length / frameBytes;
        }
        assertTrue(encoded > 0);
    }

    @Test
    public void secureRectangleIsBlackedOutOfTheFrame() throws Exception {
        launch(new LaunchOptions());
        // The rectangle covers x 0–99 and y 0–59, with right and bottom exclusive. So (5,5) and
        // (99,59) must be black, while (100,60) just outside and the far pixel (200,300) stay
        // white.
        Jalvibex.addSecureRectangle(new Rect(0, 0, 100, 60));
        Jalvibex.upload("With a secure corner", "", null);
        waitFor(() -> issueWithSummary("With a secure corner") != null);

        BufferedImage screenshot = ImageIO.read(new ByteArrayInputStream(issueWithSummary("With a secure corner").files.get("screenshot.png")));
        assertEquals(0, screenshot.getRGB(5, 5) & 0xFFFFFF);
        assertEquals(0, screenshot.getRGB(99, 59) & 0xFFFFFF);
        assertEquals(0xFFFFFF, screenshot.getRGB(100, 60) & 0xFFFFFF);
        assertEquals(0xFFFFFF, screenshot.getRGB(200, 300) & 0xFFFFFF);
    }

    @Test
    public void framesAreSkippedWhileASecureViewCoversTheScreen() throws Exception {
        Activity activity = launch(new LaunchOptions());
        // Waits for recording with no skip in progress, so the skip_start seen next is caused by
        // the secure view.
        waitFor(() -> JalvibexCore.get().isRecording() && !"skip_start".equals(lastSkip()));

        View screen = activity.getWindow().getDecorView();
        // Registering the whole decor view covers the screen and logs skip_start; removing it logs
        // skip_end.
        Jalvibex.addSecureView(screen);
        waitFor(() -> "skip_start".equals(lastSkip()));
        Jalvibex.removeSecureView(screen);
        waitFor(() -> "skip_end".equals(lastSkip()));
    }

    @Test
    public void fragmentStoreKeepsOneGenerationAndSparesTheNewestFragment() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "fragments");
        // Generation 1 holds fragments named by start time. Removing up to 2500 drops 1000 and
        // 2000. Even with 5000 and the flag true, 3000.mp4, the newest, is kept. Preparing
        // generation 2 leaves only its own directory.
        VideoFragmentStore store = new VideoFragmentStore(root);
        store.prepareGeneration(1);
        for (long start : new long[]{1000, 2000, 3000}) {
            assertTrue(new File(store.getFragmentPath(start, 1)).createNewFile());
        }
        store.removeFragments(1, 2500, false);
        assertEquals(Arrays.asList("3000.mp4"), Arrays.asList(new File(root, "1").list()));
        store.removeFragments(1, 5000, true);
        assertEquals(Arrays.asList("3000.mp4"), Arrays.asList(new File(root, "1").list()));

        store.prepareGeneration(2);
        assertEquals(Arrays.asList("2"), Arrays.asList(root.list()));
    }

    /**
     * Runs the service as the system would for the intent the library sent it.
     */
    private static ServiceController<ScreenCaptureMediaProjectionService> runService(ServiceController<ScreenCaptureMediaProjectionService> service) {
        // Takes the service intent the library asked to start. The first run creates the service
        // with start id 1; later runs reuse it with the new intent and start id 2.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(intent);
        if (service == null) {
            return Robolectric.buildService(ScreenCaptureMediaProjectionService.class, intent).create().startCommand(0, 1);
        }
        return service.withIntent(intent).startCommand(0, 2);
    }

    private Activity askForConsent(Activity host) {
        // The consent activity was started from the host. It is built from that intent and
        // registered for teardown.
        ActivityController<?> request = Robolectric.buildActivity(ScreenCaptureRequestPermissionsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        JalvibexReportTest.screens.add(request);
        return request.get();
    }

    @Test
    public void mediaProjectionModeAsksForConsentThenCapturesInTheForeground() {
        Activity host = launch(new LaunchOptions().setVideoMode(InternalVideoMode.V2));
        ServiceController<ScreenCaptureMediaProjectionService> service = runService(null);
        ShadowActivity request = shadowOf(askForConsent(host));
        // The consent activity asks the system for projection permission through an activity
        // started for a result.
        ShadowActivity.IntentForResult systemDialog = request.getNextStartedActivityForResult();
        assertNotNull(systemDialog);

        // Granting makes the library start the service again, and that run must leave a foreground
        // notification.
        request.receiveResult(systemDialog.intent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        runService(service);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());
        // Robolectric has no media projection service, so the projection the consent stands for
        // can't be had here: capture reports the failure (1003) and the video has no frames.
        assertEquals(NoVideoReason.MediaProjectionUnsupported, JalvibexCore.get().getNoVideoReason());
    }

    @Test
    public void refusedConsentIsRememberedAndNotAskedAgain() {
        LaunchOptions options = new LaunchOptions().setVideoMode(InternalVideoMode.V2).setVideoChoiceRemembered(true);
        Activity host = launch(options);
        runService(null);
        ShadowActivity request = shadowOf(askForConsent(host));
        // Cancelling the system dialog records UserDisabled at once.
        request.receiveResult(request.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(NoVideoReason.UserDisabled, JalvibexCore.get().getNoVideoReason());

        closeScreens();
        Jalvibex.stop();
        Activity again = launch(options);
        runService(null);
        // With the choice remembered, the new launch does not ask again: its consent activity
        // finishes straight away.
        assertTrue(askForConsent(again).isFinishing());
    }
}
