/*
 * Records a display into timed video fragments, hiding private screen areas and writing
 * placeholder frames when the screen must not be shown. Frames come from the frame listener, or
 * from a simulated black frame while none has arrived, and enter processFrame. There, under the
 * shared render lock, a new fragment is opened when the fragment duration has passed. The frame
 * then goes through FrameSkipper's strategy checks and frame-rate throttling, and encodeFrame
 * masks regions before the fragment encoder writes it. prepare, start and stop hand their work to
 * the handler thread through MainThread.runAndWait. lastEncodedTimestamp of -1 marks that no
 * fragment is open, and the last written buffer is kept so screenshots and issue-report flush
 * callbacks can reuse it.
 */
package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.Display;
import android.view.Surface;

import com.jalvibex.library.ActivitySkipStrategy;
import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.CaptureResult;
import com.jalvibex.library.CollectionUtils;
import com.jalvibex.library.DialogSkipStrategy;
import com.jalvibex.library.DisplayCaptureListener;
import com.jalvibex.library.EventSerializer;
import com.jalvibex.library.FragmentEncoder;
import com.jalvibex.library.FrameBufferInfo;
import com.jalvibex.library.FrameConsumer;
import com.jalvibex.library.FrameInfo;
import com.jalvibex.library.FrameTimer;
import com.jalvibex.library.GenerationConfig;
import com.jalvibex.library.KeyboardSkipStrategy;
import com.jalvibex.library.Logger;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.PrivacyRegion;
import com.jalvibex.library.PrivacyRegionProvider;
import com.jalvibex.library.PrivacyRegionSkipStrategy;
import com.jalvibex.library.PrivacyResult;
import com.jalvibex.library.RectUtils;
import com.jalvibex.library.ScreenOrientation;
import com.jalvibex.library.ScreenSkipStrategy;
import com.jalvibex.library.SkipStrategy;
import com.jalvibex.library.StringUtils;
import com.jalvibex.library.SurfaceSkipStrategy;
import com.jalvibex.library.ThreadChecker;
import com.jalvibex.library.VideoFragmentStore;
import com.jalvibex.library.VideoSkipStrategy;
import com.jalvibex.library.ViewSkipStrategy;
import com.jalvibex.library.WindowSkipStrategy;
import com.jalvibex.library.contracts.types.FrameRate;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.data.SkipFrameEvent;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.jalvibex.library.util.FastFileUtils;
import com.jalvibex.library.video.encoding.VideoUtilities;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Acts as the FrameConsumer for one display, forwarding raw buffers to the video-mode encoder and
 * turning processed frames into fragment files plus per-path VideoInfoItem records.
 */
final class ScreenCaptureController implements FrameConsumer {

    private static final String LOG_TAG = "j";
    /**
     * The fragment rotation timer fires at the configured duration plus this percentage, so a 10 s
     * fragment duration gives a post delay of round(10000 * 1.10) = 11000 ms.
     */
    private static final long FRAGMENT_ROTATION_TOLERANCE_PERCENT = 10;
    /**
     * Holds lowercase model strings compared against Build.MODEL.toLowerCase(); a match makes
     * processFrame drop the very first frame after opening the fragment.
     */
    private static final ArrayList PROBLEMATIC_MODELS = new ArrayList<>(Collections.singletonList("moto g play"));

    private final DisplayCaptureListener displayController;
    private final Handler handler;
    private final FrameSkipper frameSkipper;
    /**
     * Shared render lock taken by every path that touches recording state, the encoders or
     * fragment rotation; it is reentrant, so tryStartFragment can reach processFrame while
     * resumeRecording already holds it.
     */
    private final ReentrantLock captureLock;
    /**
     * Started by resumeRecording when no video encoder exists yet, and stopped by stopCapture.
     */
    private final VideoDurationUpdater frameRecorder;
    private final boolean isProblematicDevice;
    /**
     * Scratch list refilled on every encodeFrame call with the non-empty pixel rectangles before
     * they are merged.
     */
    private final List pendingRects = new ArrayList<>();
    private final Display display;
    /**
     * Null until startNewFragment opens the first fragment and set back to null by stopCapture;
     * startNewFragment uses a null value to tell the first fragment from a rotation.
     */
    private FragmentEncoder mediaEncoder;
    /**
     * Created once by prepare through VideoModeFactory, and fed by the onNewFrame overloads;
     * stopCapture only resets it and does not clear the reference.
     */
    private FrameCaptureBase videoEncoder;
    /**
     * Expected start time saved when recording could not start immediately; 0 means none, and
     * setRemoveExistingFragments uses a non-zero value as the bound for deleting old fragments.
     */
    private volatile long timestampOfPotentialAppRestart;
    /**
     * Start time of the currently open fragment as returned by startNewFragment, or -1 while no
     * fragment is open; fragment durations are measured from it.
     */
    private volatile long lastEncodedTimestamp = -1;
    private volatile boolean removeExistingFragments;
    /**
     * Changed only through setRecording, which notifies the display controller on real
     * transitions; processFrame and the deferred-frame runnable drop their work when it is false.
     */
    private boolean recording;
    /**
     * Guarded by frameLock; true after a placeholder written for privacy, false after a real
     * buffer or after stop.
     */
    private boolean frameReady;
    private IntBuffer rectBuffer;
    private int[] rectCoords;
    private ByteBuffer rowBuffer;
    /**
     * Format of the most recent frame handed to processFrame; startNewFragment and
     * encodeSkippedFrame read its strides, so a frame must have been processed before either runs.
     */
    private FrameInfo frameFormat;
    /**
     * Buffer capacity of the first non-null frame, used to initialize the fragment encoder; it is
     * never reset once set.
     */
    private int bufferCapacity;
    /**
     * Guarded by lastFrameLock; points at the encoder's last frame buffer after a real frame is
     * written and is cleared when a placeholder is written or prepare runs.
     */
    private FrameBufferInfo lastFrame;
    /**
     * Maps fragment file paths to their VideoInfoItem; startNewFragment adds an entry per fragment
     * and updateVideoInfoItemDuration fills in durations.
     */
    private volatile PersistentCompositeVideoInfo videoInfo;
    /**
     * Fragment path recorded only when canRecordVideo is true, so durations can still be stored
     * when the fragment encoder has no output path.
     */
    private volatile String currentFilePath;
    private Bitmap simulatedFrameBitmap;
    private ByteBuffer simulatedFrameBuffer;
    /**
     * Time at which a hidden-screen frame last came with a padding change; for the next 700 ms
     * every frame is written as a placeholder.
     */
    private long lastPrivacyFrameTime;
    /**
     * Screen padding seen on the previous processFrame call, or -1 before the first call.
     */
    private int lastPixelStride = -1;

    private final Object frameLock = new Object();
    private final Object lastFrameLock = new Object();
    private final Object callbackLock = new Object();

    /**
     * Issue-report requests mapped to their callbacks; entries fire and are cleared when a
     * fragment starts or capture stops.
     */
    private final HashMap pendingFlushCallbacks = new HashMap<>();

    /**
     * True from the start of a recording until the first real frame arrives; while true,
     * produceSimulatedFrame keeps feeding black frames every second.
     */
    private boolean awaitingRealFrame = true;

    private ScreenCaptureController(DisplayCaptureListener displayController, Display display, Handler handler) {
        this.displayController = displayController;
        this.display = display;
        this.handler = handler;
        this.frameSkipper = new FrameSkipper();
        this.frameRecorder = new VideoDurationUpdater(this);
        this.captureLock = RenderLock.getRenderLock();

        // Build.MODEL is checked for null before lowercasing, so a missing model just counts as a
        // normal device.
        isProblematicDevice = Build.MODEL != null && PROBLEMATIC_MODELS.contains(Build.MODEL.toLowerCase());
    }

    /**
     * Entry point for frames and display events from whichever capturer is in use; real frames end
     * the simulation loop before they go through processFrame.
     */
    private final FrameListener frameListener = new FrameListener() {
        @Override
        public void onFrameReady(ByteBuffer pixelBuffer, FrameInfo frameInfo, FrameTimer frameTimer,
                                 long timestampMillis, boolean frameUnchanged, int rotation, Size screenSize, Display display) throws IOException {
            // Once we have received at least one real frame, we know that the
            // source is producing frames and we can stop the simulation loop.
            awaitingRealFrame = false;
            processFrame(pixelBuffer, frameInfo, frameTimer, timestampMillis, frameUnchanged, rotation, screenSize, display);
        }

        @Override
        public void onDisplayModeChanged(Display display, boolean videoMode) {
            // A change of display mode can switch between video and placeholder capture, which may
            // make existing fragments of this generation incompatible.
            removeFragmentsIfChanged(videoMode);
        }

        @Override
        public void onDisplayStateChanged(Display display, boolean recording) {
            displayController.onCaptureAvailabilityChanged(display, recording);
        }
    };

    /**
     * Returns true when V2 video mode is active and the no-video reason is not the initial one,
     * or, outside that mode, only when the reason is UnsupportedDevice. While true,
     * startNewFragment leaves the fragment encoder uninitialized and processFrame returns right
     * after fragment bookkeeping.
     */
    private boolean canRecordVideo() {
        NoVideoReason reason = JalvibexCore.get().getNoVideoReason();

        if (isVideoModeActive()) {
            return !reason.isInitial();
        }

        return reason == NoVideoReason.UnsupportedDevice;
    }

    /**
     * Rotates to a new fragment when the rotation timer fires or a flush is requested, re-encoding
     * the encoder's last frame at the new start time so the new fragment does not begin empty.
     */
    private final Runnable fragmentRotationRunnable = new Runnable() {
        @Override
        public void run() {
            ThreadChecker.check();

            captureLock.lock();
            try {
                // When a privacy skip is pending, the rotation is posted again without delay so
                // that it runs after the work already queued on the handler.
                if (frameSkipper.isScheduled() && frameSkipper.getSkipMode() != SkipMode.FramesFrequency) {
                    // A skipped frame is still pending outside of frame-frequency mode; try again later.
                    handler.removeCallbacks(fragmentRotationRunnable);
                    handler.post(fragmentRotationRunnable);
                    return;
                }

                if (recording) {
                    long captureTimestamp = System.currentTimeMillis();
                    // startNewFragment may align the timestamp, so the returned value, not the
                    // wall-clock time, is the one used for the frame.
                    long actualFragmentTimestamp = startNewFragment(captureTimestamp);

                    // Under low disk levels the fragment is still opened and registered, but no
                    // frame is written into it.
                    if (JalvibexCore.get().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                        mediaEncoder.encode(mediaEncoder.getLastFrameBuffer(),
                                TimeUnit.MILLISECONDS.toMicros(actualFragmentTimestamp));
                        Logger.debug(LOG_TAG, "mStartNewFragmentRunnable executed with timestamp: " + actualFragmentTimestamp);
                    }
                }
            } catch(Exception | OutOfMemoryError t) {
                Logger.error(LOG_TAG, "mStartNewFragmentRunnable failed", t);
            } finally {
                captureLock.unlock();
            }
        }
    };

    /**
     * Returns a cropped copy of the last written frame when there is one; otherwise captures a
     * single frame with a V1 capturer. The result is null when that capture fails, when any skip
     * strategy flags the frame, or when masking reports the whole screen as hidden.
     */
    public Bitmap captureScreenshot() {
        Bitmap lastFrameBitmap = getLastFrameBitmap();
        if (lastFrameBitmap != null) {
            // Reuse the last encoded frame if there is one
            return lastFrameBitmap;
        }

        // Proceed with manual frame capture
        ViewFrameCapturer capturer =
                new ViewFrameCapturer(frameListener, handler, this, InternalVideoMode.V1, display);

        if(!capturer.captureSingleFrame()) {
            return null;
        }

        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
        long timestamp = System.currentTimeMillis();
        int rotation = deviceInfo.getRotation();

        FrameInfo frameInfo = capturer.getFrameInfo();
        ByteBuffer pixelBuffer = capturer.getPixelBuffer();
        Size screenSize = deviceInfo.getScreenSize();
        // The && short-circuits, so encodeFrame masks the buffer in place only when no strategy
        // asked to skip; handleFrame in SingleFrame mode reports the check result and stores
        // nothing.
        if (!frameSkipper.handleFrame(frameInfo, pixelBuffer, false, timestamp, rotation, false, CaptureMode.SingleFrame, screenSize)
                && encodeFrame(pixelBuffer, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp, rotation, CaptureMode.SingleFrame, screenSize) != CaptureResult.WholeScreen) {
            return cropFrame(new FrameBufferInfo(pixelBuffer, frameInfo, rotation), false);
        }

        return null;
    }

    @Override
    public void onNewFrame() {
        DeviceInfoProvider.getInstance().notifyNewFrame();
    }

    /**
     * Crops under lastFrameLock so setLastFrame cannot swap the buffer while it is being copied
     * into a bitmap; the video sizes and offsets are used because this buffer came from video
     * capture.
     */
    private Bitmap getLastFrameBitmap() {
        synchronized (lastFrameLock) {
            if(lastFrame == null) {
                return null;
            }

            return cropFrame(lastFrame, true);
        }
    }

    public boolean isFrameReady() {
        synchronized (frameLock) {
            return frameReady;
        }
    }

    /**
     * A null buffer only counts as a new-frame notification; otherwise the raw buffer goes to the
     * video-mode encoder.
     */
    @Override
    public void onNewFrame(ByteBuffer buffer, int length, int width, int rowStride, long ts) {
        DeviceInfoProvider.getInstance().notifyNewFrame();
        if (buffer != null) {
            videoEncoder.onBufferAvailable(buffer, length, width, rowStride, ts);
        }
    }

    /**
     * If a video encoder exists the fragment starts now; otherwise the expected start time is kept
     * for setRemoveExistingFragments and the duration updater is started.
     */
    private void resumeRecording(long expectedStartTimestamp) {
        ThreadChecker.check();

        captureLock.lock();
        try {
            if (!tryStartFragment(expectedStartTimestamp)) {
                // Capture is not active, so store the expected start timestamp
                // and wait until first capture happens.
                timestampOfPotentialAppRestart = expectedStartTimestamp;
                frameRecorder.start();
            }
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * True only when the video encoder exists, reports finished and runs in V2 mode; encodeFrame
     * passes the negation of this to the privacy-region lookup.
     */
    private boolean isVideoModeActive() {
        return videoEncoder != null
                && videoEncoder.isFinished()
                && videoEncoder.getVideoMode() == InternalVideoMode.V2;
    }

    /**
     * Only produces a frame while no real frame has arrived; once one has, this call does nothing.
     */
    public void maybeStartFragment(long lastKnownTimestamp) {
        if (awaitingRealFrame) {
            produceSimulatedFrame(lastKnownTimestamp);
        }
    }

    /**
     * Notifies the display controller only when the value actually changes, so repeated stop calls
     * send one notification.
     */
    private void setRecording(boolean isRecording) {
        if (recording != isRecording) {
            recording = isRecording;
            displayController.onActiveChanged(display, isRecording);
        }
    }

    /**
     * Falls back to display id 0 when no display was given.
     */
    public int getDisplayId() {
        return display != null ? display.getDisplayId() : 0;
    }

    @Override
    public void onNewFrame(long bufferId, int width, int height, long ts, boolean complete) {
        // A buffer id of 0 is ignored.
        if (bufferId != 0)
            videoEncoder.onFrameCaptured(bufferId, width, height, ts, complete);
    }

    /**
     * Tears down recording on the handler thread. The encoder reference is taken before locking
     * because the stop time is converted through it. The last fragment's duration is stored, then
     * a synthetic skip End event and a capture-stopped event are written. Flush callbacks run
     * before the state is cleared.
     */
    private void stopCapture(long stopTimestamp, boolean pendingFlush) {
        ThreadChecker.check();

        FragmentEncoder encoder = mediaEncoder;

        captureLock.lock();
        try {
            if (videoEncoder != null) {
                videoEncoder.onFrameEnd(stopTimestamp, pendingFlush);
                videoEncoder.reset();
            }

            JalvibexCore jalvibex = JalvibexCore.get();

            if (mediaEncoder != null) {
                long currentTimestamp = System.currentTimeMillis();
                long startTimeMillis = jalvibex.getConfig().getStartTime(TimeUnit.MILLISECONDS);

                // In the canRecordVideo case the stop time is used as is; otherwise its offset
                // from the configured start time goes through the encoder's toAbsoluteTime. For
                // example, if the fragment started at 10000 and the final time resolves to 13500
                // ms, the stored duration is 3500 ms.
                long microsAdjustedTimestamp = canRecordVideo()
                        ? TimeUnit.MILLISECONDS.toMicros(stopTimestamp)
                        : encoder.toAbsoluteTime(TimeUnit.MILLISECONDS.toMicros(
                        stopTimestamp - startTimeMillis));

                long finalFrameTimestampMs = TimeUnit.MICROSECONDS.toMillis(microsAdjustedTimestamp);
                updateVideoInfoItemDuration(finalFrameTimestampMs - lastEncodedTimestamp);

                jalvibex.getEventSerializer().addSkipFrameEvent(new SkipFrameEvent(currentTimestamp, SkipFrameEvent.Type.End).withIsSynthetic(true));
                jalvibex.getEventSerializer().onCaptureStopped(currentTimestamp);

                mediaEncoder = null;
            }

            // Runs while lastFrame is still set, so callbacks that ask for a screenshot can reuse
            // the last written frame.
            triggerPendingFlushCallbacks(videoInfo);

            currentFilePath = null;
            rowBuffer = null;

            frameRecorder.stop();
            // Drops any deferred skipped frame and closes an open skip interval with an End event.
            frameSkipper.reset();
            handler.removeCallbacks(fragmentRotationRunnable);

            setRecording(false);
            synchronized (frameLock) {
                frameReady = false;
            }
            // Resetting to -1 makes the next processed frame open a new first fragment.
            lastEncodedTimestamp = -1;
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * The flag applies immediately only when a restart timestamp is pending. In that case
     * fragments of the current generation are removed with that timestamp minus 1 as the time
     * bound, and both values are cleared. Otherwise the flag waits for removeFragmentsIfChanged.
     */
    public void setRemoveExistingFragments(boolean removeExistingFragments) {
        this.removeExistingFragments = removeExistingFragments;

        if (this.removeExistingFragments) {
            if (timestampOfPotentialAppRestart != 0) {
                VideoFragmentStore store = JalvibexCore.get().getFragmentStore();
                Logger.debug(LOG_TAG, "Start to remove existing fragments in current generation " +
                        store.describeGeneration() + "; mTimestampOfPotentialAppRestart: " + timestampOfPotentialAppRestart);
                store.removeFragments(JalvibexCore.get().getConfig().getGeneration(),
                        timestampOfPotentialAppRestart - 1, true);
                timestampOfPotentialAppRestart = 0;
                this.removeExistingFragments = false;
            }
        }
    }

    /**
     * Finds the item through the encoder's output path, or through currentFilePath when the
     * encoder has none, and writes the new duration back with put; returns null when there is no
     * path or no item for it.
     */
    private VideoInfoItem updateVideoInfoItemDuration(long durationMillis) {
        String filePath = mediaEncoder == null ? null : mediaEncoder.getOutputPath();
        if (filePath == null) {
            filePath = currentFilePath;
        }

        if (filePath != null) {
            VideoInfoItem item = videoInfo.get(filePath);
            if (item != null) {
                item.DurationMs = durationMillis;
                videoInfo.put(filePath, item);

                return item;
            } else {
                Logger.warn(LOG_TAG, "Didn't find VideoInfoItem for path [" + filePath + "] in updateVideoInfoItem() method. durationMs = " + durationMillis);
            }
        }

        return null;
    }

    /**
     * FramesFrequency means a throttled frame is waiting to be written; Privacy means the skip
     * strategies flagged the screen; null means no skip is in progress.
     */
    private enum SkipMode {
        FramesFrequency,
        Privacy
    }

    /**
     * Decides per frame whether content must be hidden or throttled, and keeps one deferred frame,
     * masked or as a placeholder flag, that skippedFrameRunnable writes later. It also emits skip
     * Start/End events and polls active strategies every 100 ms until they clear.
     */
    private final class FrameSkipper {

        /**
         * Guards the deferred buffer against concurrent copy and encode.
         */
        private final Object bufferLock = new Object();
        /**
         * Region strategy kept by reference so handleFrame can tell whether it is among the active
         * strategies.
         */
        private final SkipStrategy skipStrategy = new PrivacyRegionSkipStrategy();
        private final List strategies = new ArrayList<>();
        /**
         * Strategies that flagged the last check; evaluateStrategies polls only these.
         */
        private final HashSet activeStrategies = new HashSet<>();
        /**
         * Time of the last frame allowed through the throttle; a frame is throttled while less
         * than one frame duration has passed since it.
         */
        private long lastCheckedTimestamp;
        private ByteBuffer skippedFrameBuffer;
        /**
         * Timestamp at which the deferred frame is written; updated for every stored frame.
         */
        private long skipTimestamp;
        /**
         * Fire time of the latest posted skippedFrameRunnable; a new post replaces it only when it
         * would fire later.
         */
        private long nextScheduledTime;
        /**
         * Whether the previous frame was private, used to emit a skip event only on a change.
         */
        private volatile boolean isSkipping;
        private volatile boolean scheduled;
        /**
         * True when the deferred frame must be written as a placeholder because masking reported
         * the whole screen hidden.
         */
        private boolean isPlaceholder;
        private SkipMode skipMode;

        /**
         * Polls the active strategies on the timer path, where every active strategy is asked
         * again.
         */
        private final Runnable checkStrategiesRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    evaluateStrategies(false);
                } catch (Exception | OutOfMemoryError t) {
                    Logger.error(LOG_TAG, "Failed to check strategies.", t);
                }
            }
        };

        /**
         * Polls after RESUMED or STOPPED, keeping strategies that do not opt into lifecycle checks
         * without asking them.
         */
        private final Runnable lifecycleRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    evaluateStrategies(true);
                } catch (Exception | OutOfMemoryError t) {
                    Logger.error(LOG_TAG, "Failed to handle activity lifecycle event.", t);
                }
            }
        };

        private int skippedRotation = 0;

        /**
         * Writes the deferred frame under the render lock, opening a new fragment first if none is
         * open or the duration has passed, then clears the scheduled state. When the deferral came
         * from privacy, it also emits the skip End event and stops strategy polling.
         */
        private final Runnable skippedFrameRunnable = new Runnable() {
            @Override
            public void run() {
                ThreadChecker.check();
                captureLock.lock();
                try {
                    if (!recording) {
                        return;
                    }

                    GenerationConfig config = JalvibexCore.get().getConfig();
                    // Example: with a 10 s fragment duration, lastEncodedTimestamp 20000 and
                    // skipTimestamp 30500, the gap 10500 is at least 10000, so a fragment opens
                    // and skipTimestamp takes its aligned start.
                    if (isFirstFrame() || skipTimestamp - lastEncodedTimestamp >= TimeUnit.SECONDS.toMillis(config.getFragmentDurationSeconds())) {
                        skipTimestamp = startNewFragment(skipTimestamp);
                    }

                    if (JalvibexCore.get().getDiskMemoryLevel() == DiskMemoryLevel.Normal) {
                        if (isPlaceholder) {
                            encodeSkippedFrame(skipTimestamp, true, isFirstFrame());
                        } else {
                            synchronized (bufferLock) {
                                encodeBufferFrame(skipTimestamp, skippedFrameBuffer, frameFormat, skippedRotation);
                            }

                            // Counts the throttle interval from this written frame.
                            lastCheckedTimestamp = skipTimestamp;
                        }

                        Logger.debug(LOG_TAG, "mEncoderSkippedFrameRunnable executed with timestamp: " + skipTimestamp + "; isPlaceholder: " + isPlaceholder);
                    }
                } catch (Exception | OutOfMemoryError t) {
                    Logger.error(LOG_TAG, "mEncoderSkippedFrameRunnable failed", t);
                    return;
                } finally {
                    captureLock.unlock();
                }

                // Runs outside the render lock and is reached only when the write above did not
                // throw.
                try {
                    scheduled = false;
                    if (skipMode == SkipMode.Privacy) {
                        JalvibexCore.get().getEventSerializer().addSkipFrameEvent(new SkipFrameEvent(skipTimestamp, SkipFrameEvent.Type.End));
                        handler.removeCallbacks(checkStrategiesRunnable);
                    }

                    skipMode = null;
                } catch (Exception | OutOfMemoryError t) {
                    Logger.error(LOG_TAG, "mEncoderSkippedFrameRunnable failed", t);
                }
            }
        };

        /**
         * Strategies are checked in this order; the lifecycle listener is registered with this
         * skipper as its key.
         */
        FrameSkipper() {
            strategies.add(new ScreenSkipStrategy());
            strategies.add(new VideoSkipStrategy());
            strategies.add(new ActivitySkipStrategy());
            strategies.add(new DialogSkipStrategy());
            strategies.add(new KeyboardSkipStrategy());
            strategies.add(skipStrategy);
            strategies.add(new ViewSkipStrategy());
            strategies.add(new SurfaceSkipStrategy());
            strategies.add(new WindowSkipStrategy());

            ActivityTracker.getInstance().addListener(this,
                    (ActivityTracker.LifecycleListener) this::onActivityLifecycle);
        }

        /**
         * Returns true when the frame should be dropped because less than one frame duration,
         * derived from the configured frame rate, has passed since the last allowed frame. A
         * just-opened fragment always lets its frame through. Example: with a 100 ms duration and
         * lastCheckedTimestamp 1000, a frame at 1040 is dropped and a write is scheduled about 100
         * ms later.
         */
        boolean skipFrequentFrame(long timestamp, ByteBuffer buffer, boolean newFragment, int rotation) {
            long skipThresholdMillis = FrameRate.getFrameDurationMs(JalvibexCore.get().getConfig().getFrameRate(), 100L);
            if (newFragment || timestamp - lastCheckedTimestamp >= skipThresholdMillis) {
                // Need to record this very frame due to threshold or a new fragment
                lastCheckedTimestamp = timestamp;
                return false;
            }

            // Skip frame
            if (skipMode != SkipMode.FramesFrequency) {
                skipTimestamp = timestamp;
                copySkippedFrame(buffer, rotation);
                scheduleSkippedFrameCheck(skipThresholdMillis);
                skipMode = SkipMode.FramesFrequency;
            }

            return true;
        }

        /**
         * Runs every strategy and returns true when any of them flags the frame. For video frames
         * it also stores the frame as the deferred one, masked in place by encodeFrame, and emits
         * a skip Start or End event on a change. While the frame stays private, it keeps a 100 ms
         * poll going.
         */
        boolean handleFrame(FrameInfo frameInfo,
                            ByteBuffer buffer,
                            boolean paddingChanged,
                            long timestamp,
                            int rotation,
                            boolean firstFrame,
                            CaptureMode frameKind,
                            Size scaledScreenSize) {
            boolean isPrivateFrame = checkStrategies(JalvibexCore.get().getPrivacyRegionProvider(), paddingChanged, firstFrame, frameKind, timestamp);

            // Single-frame screenshots only need the check result
            if (frameKind == CaptureMode.SingleFrame) {
                return isPrivateFrame;
            }

            if (isPrivateFrame) {
                // A throttled frame waiting to be written is flushed now, so it lands before the
                // privacy interval begins.
                if (skipMode == SkipMode.FramesFrequency && scheduled) {
                    // Write the pending skipped frame right away.
                    handler.removeCallbacks(skippedFrameRunnable);
                    skippedFrameRunnable.run();
                }

                skipMode = SkipMode.Privacy;

                if (!activeStrategies.contains(skipStrategy)) {
                    // Store skipped frame only if the region strategy is not active.
                    storeSkippedFrame(frameInfo, buffer, timestamp, rotation, scaledScreenSize);
                }
            } else {
                storeSkippedFrame(frameInfo, buffer, timestamp, rotation, scaledScreenSize);
            }

            // Example: frames private, private, public give a Start event on the first and an End
            // event on the third, and nothing in between.
            if (isSkipping != isPrivateFrame) {
                SkipFrameEvent.Type skipFrameType = isPrivateFrame
                        ? SkipFrameEvent.Type.Start
                        : SkipFrameEvent.Type.End;
                JalvibexCore.get().getEventSerializer().addSkipFrameEvent(new SkipFrameEvent(timestamp, skipFrameType));
            }

            if (isPrivateFrame) {
                // Schedule next frame check only if there are some active strategies.
                handler.removeCallbacks(checkStrategiesRunnable);
                handler.postDelayed(checkStrategiesRunnable, 100);
            }

            isSkipping = isPrivateFrame;
            return isPrivateFrame;
        }

        /**
         * Cancels pending posts only if a deferred write was scheduled and forgets the active
         * strategies, so the deferred frame is discarded, not written. It closes an open skip
         * interval with an End event stamped with the current time.
         */
        void reset() {
            if (scheduled) {
                handler.removeCallbacks(skippedFrameRunnable);
                handler.removeCallbacks(checkStrategiesRunnable);
                scheduled = false;
            }

            activeStrategies.clear();

            if (isSkipping) {
                isSkipping = false;
                JalvibexCore.get().getEventSerializer().addSkipFrameEvent(new SkipFrameEvent(System.currentTimeMillis(), SkipFrameEvent.Type.End));
            }

            skipMode = null;
        }

        public SkipMode getSkipMode() { return skipMode; }

        public boolean isScheduled() { return scheduled; }

        /**
         * Asks every strategy instead of stopping at the first hit, so activeStrategies reflects
         * all current reasons. The video-only strategy is left out for single-frame captures.
         */
        private boolean checkStrategies(PrivacyRegionProvider context,
                                        boolean paddingChanged,
                                        boolean firstFrame,
                                        CaptureMode frameKind,
                                        long timestamp) {
            boolean hiddenRegionsExist = false;

            for (SkipStrategy strategy : (List<SkipStrategy>) strategies) {
                // The video-only strategy does not apply to single-frame captures (e.g. screenshots).
                if (frameKind == CaptureMode.SingleFrame
                        && strategy instanceof VideoSkipStrategy) {
                    continue;
                }

                if (strategy.shouldSkip(context, JalvibexCore.get().getScreenState(), firstFrame, paddingChanged, timestamp)) {
                    activeStrategies.add(strategy);
                    hiddenRegionsExist = true;
                } else {
                    activeStrategies.remove(strategy);
                }
            }

            return hiddenRegionsExist;
        }

        /**
         * Masks the frame through encodeFrame. When the whole screen is hidden, only the
         * placeholder flag and rotation are stored; otherwise the masked pixels are copied into
         * the deferred buffer.
         */
        private void storeSkippedFrame(FrameInfo frameInfo,
                                       ByteBuffer buffer,
                                       long timestamp,
                                       int rotation,
                                       Size scaledScreenSize) {
            skipTimestamp = timestamp;

            CaptureResult result =
                    encodeFrame(buffer, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp, rotation, CaptureMode.Video, scaledScreenSize);
            if (result == CaptureResult.WholeScreen) {
                isPlaceholder = true;
                skippedRotation = rotation;
            } else {
                copySkippedFrame(buffer, rotation);
            }
        }

        /**
         * The deferred buffer is allocated once at the first frame's capacity; both buffers are
         * rewound so the copy always starts at position 0 of each.
         */
        private void copySkippedFrame(ByteBuffer buffer, int rotation) {
            synchronized (bufferLock) {
                isPlaceholder = false;
                skippedRotation = rotation;

                if (skippedFrameBuffer == null) {
                    skippedFrameBuffer = ByteBuffer.allocateDirect(buffer.capacity());
                }

                ((Buffer) buffer).rewind();
                ((Buffer) skippedFrameBuffer).rewind();
                skippedFrameBuffer.put(buffer);
            }
        }

        /**
         * Example: with a write pending at 5100, a call at 5020 with 100 ms gives 5120, which is
         * later, so the post is replaced; a call whose fire time is not later keeps the pending
         * post.
         */
        private void scheduleSkippedFrameCheck(long frameDurationMs) {
            final long currentTimestamp = System.currentTimeMillis();
            final long fireTimestamp = currentTimestamp + frameDurationMs;

            // Only reschedule when the new check fires later than the pending one
            if (fireTimestamp > nextScheduledTime) {
                nextScheduledTime = fireTimestamp;
                handler.removeCallbacks(skippedFrameRunnable);
                handler.postDelayed(skippedFrameRunnable, frameDurationMs);
                scheduled = true;
            }
        }

        /**
         * Drops active strategies that no longer apply. A strategy stays if it still asks to skip,
         * or if this is a lifecycle pass and it does not check on lifecycle. Once none remain, the
         * deferred frame is written in 100 ms, which also emits the privacy End event; otherwise
         * polling continues every 100 ms.
         */
        private void evaluateStrategies(boolean forceCheck) {
            if (activeStrategies.isEmpty()) {
                return;
            }

            JalvibexCore jalvibex = JalvibexCore.get();
            Iterator iterator = activeStrategies.iterator();
            while (iterator.hasNext()) {
                SkipStrategy strategy = (SkipStrategy) iterator.next();
                if (!((forceCheck && !strategy.checkOnLifecycle())
                        || strategy.shouldSkip(jalvibex.getPrivacyRegionProvider(), jalvibex.getScreenState(), false, false, System.currentTimeMillis()))) {
                    iterator.remove();
                }
            }

            if (activeStrategies.isEmpty()) {
                scheduleSkippedFrameCheck(100);
            } else {
                handler.removeCallbacks(checkStrategiesRunnable);
                handler.postDelayed(checkStrategiesRunnable, 100);
            }
        }

        /**
         * Lifecycle events are posted to the handler so the evaluation runs on the same thread as
         * frame processing.
         */
        private void onActivityLifecycle(ActivityTracker.LifecycleEvent type,
                                         Activity activity,
                                         Bundle bundle) {
            switch (type) {
                case RESUMED:
                case STOPPED:
                    handler.post(lifecycleRunnable);
                    break;
                default:
                    break;
            }
        }
    }

    static ScreenCaptureController create(DisplayCaptureListener displayController, Display display, Handler handler) {
        return new ScreenCaptureController(displayController, display, handler);
    }

    @Override
    public boolean isEncoderActive() {
        return videoEncoder.isSupported();
    }

    /**
     * Copies the buffer into a bitmap wide enough to include row padding, then crops off the
     * padding and the letterbox offset; any failure is logged and gives null. Example: 720 px wide
     * at 4 bytes per pixel with a 2944-byte row stride gives 64 bytes of padding, so shiftX is 16,
     * the bitmap is 736 px wide and is cropped to 720.
     */
    private Bitmap cropFrame(FrameBufferInfo frame, boolean isVideo) {
        if (frame == null) return null;

        CaptureMode frameKind = isVideo ? CaptureMode.Video : CaptureMode.SingleFrame;
        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
        final Size screenSize = deviceInfo.getScaledSize(frameKind);

        try {
            int currentRotation = frame.rotation;
            int offset = deviceInfo.getOffset(frameKind);
            int delta = frame.rowStride - frame.pixelStride * screenSize.getWidth(); // row padding in bytes
            int shiftX = delta / frame.pixelStride; // row padding in pixels
            // A pixel stride of 4 is read as ARGB_8888 and any other value as RGB_565, so the
            // bitmap's byte size matches the buffer layout.
            Bitmap bitmap = Bitmap.createBitmap(screenSize.getWidth() + shiftX, screenSize.getHeight(), frame.pixelStride == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
            ((Buffer) frame.buffer).rewind();
            bitmap.copyPixelsFromBuffer(frame.buffer);

            if (offset > 0) {
                // At 180 degrees the offset bars are cropped from top and bottom; in every other
                // rotation from left and right, where the padding columns are also removed.
                if (currentRotation == Surface.ROTATION_180) {
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, offset, screenSize.getWidth(), bitmap.getHeight() - 2 * offset);
                    bitmap.recycle();
                    return newBitmap;
                } else {
                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, offset, 0, bitmap.getWidth() - (2 * offset) - shiftX, bitmap.getHeight());
                    bitmap.recycle();
                    return newBitmap;
                }
            } else if (delta > 0) {
                Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, screenSize.getWidth(), screenSize.getHeight());
                bitmap.recycle();
                return newBitmap;
            } else {
                return bitmap;
            }
        } catch (Throwable e) {
            int rowStride = lastFrame == null ? -1 : lastFrame.rowStride;
            Logger.error(LOG_TAG, StringUtils.format("getLastFrame() failed for frame side {0}; mLastFrameBufferInfo.RowStride {1}",
                    screenSize.getWidth(),
                    rowStride),
                    e);

            return null;
        }
    }

    /**
     * Marks recording, then produces one simulated frame right away, which through processFrame
     * opens the first fragment at the expected start time and starts the one-second loop. If the
     * video encoder fails to start, the loop is told to stop at its next tick. Returns false only
     * when no video encoder exists.
     */
    private boolean tryStartFragment(long expectedStartTimestamp) {
        if (videoEncoder != null) {
            setRecording(true);

            awaitingRealFrame = true;
            maybeStartFragment(expectedStartTimestamp);

            if (!videoEncoder.start(expectedStartTimestamp)) {
                awaitingRealFrame = false;
            }

            return true;
        }

        return false;
    }

    /**
     * Runs on the handler under the render lock; a failure is only logged, so prepare continues
     * and creates the encoder anyway.
     */
    private void applyVideoMode(InternalVideoMode videoMode) {
        ThreadChecker.check();

        captureLock.lock();
        try {
            boolean isVideoModeEnabled = videoMode.hasVideo();
            removeFragmentsIfChanged(isVideoModeEnabled);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "prepare() failed", e);
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * A stop time of 0 means now. The recording flag is cleared in finally, so it is reset even if
     * the handler call throws.
     */
    public void stop(long stopTimestamp, boolean pendingFlush) {
        if (stopTimestamp == 0) {
            stopTimestamp = System.currentTimeMillis();
        }

        timestampOfPotentialAppRestart = 0;
        Logger.info(LOG_TAG, "ScreenCapture.stop() method called", true);
        try {
            final long refinedStopTimestamp = stopTimestamp;
            MainThread.runAndWait(handler, () -> stopCapture(refinedStopTimestamp, pendingFlush), 500);
        } finally {
            setRecording(false);
        }
    }

    /**
     * length is the number of ints needed, four per rectangle. numBytes is length * 4 and twice
     * that is allocated, giving an IntBuffer and an array of length * 2 ints. Example: 3
     * rectangles give length 12, 96 bytes and 24 ints. Buffers are reallocated only when too
     * small.
     */
    private void ensureRectBuffers(int length) {
        final int RECT_SIZE = 32;
        int numBytes = length * RECT_SIZE / 8;

        if (rectBuffer == null || rectBuffer.capacity() < length)
        {
            rectBuffer = ByteBuffer.allocateDirect(numBytes * 2).order(ByteOrder.nativeOrder()).asIntBuffer();
            rectCoords = new int[length * 2];
        }
    }

    /**
     * While recording and no real frame has arrived, feeds a black frame of the captured frames' size
     * through processFrame every 1000 ms, so fragments still open and rotate. Otherwise it
     * releases the bitmap and buffer.
     */
    private void produceSimulatedFrame(long lastKnownTimestamp) {
        ThreadChecker.check();
        if (awaitingRealFrame && recording) {
            captureLock.lock();
            try {
                // 0 means no timestamp was given, as in every call from the one-second loop.
                long ts = lastKnownTimestamp == 0L ? System.currentTimeMillis() : lastKnownTimestamp;
                DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();

                // The black bitmap is sized to the video capture resolution and reused until
                // recycled; it is erased only if mutable.
                if (simulatedFrameBitmap == null || simulatedFrameBitmap.isRecycled()) {
                    Size size = DeviceInfoProvider.getInstance().getResolution(CaptureMode.Video);
                    simulatedFrameBitmap = Bitmap.createBitmap(size.getWidth(), size.getHeight(), Bitmap.Config.ARGB_8888);
                    if (simulatedFrameBitmap.isMutable()) { simulatedFrameBitmap.eraseColor(Color.BLACK); }
                }

                try {
                    int size = simulatedFrameBitmap.getRowBytes() * simulatedFrameBitmap.getHeight();

                    // The direct buffer is reallocated whenever the bitmap's byte size changes, so
                    // it always fits copyPixelsToBuffer.
                    if (simulatedFrameBuffer == null || simulatedFrameBuffer.capacity() != size) {
                        simulatedFrameBuffer = ByteBuffer.allocateDirect(size);
                    }

                    JalvibexCore jalvibex = JalvibexCore.get();
                    Size screenSize = deviceInfo.getScreenSize();
                    int rotation = deviceInfo.getRotation();
                    FrameInfo frameInfo = new FrameInfo(simulatedFrameBitmap.getRowBytes(), 4);

                    FrameTimer frameTimer = new FrameTimer();
                    frameTimer.update(jalvibex);

                    ((Buffer) simulatedFrameBuffer).rewind();
                    simulatedFrameBitmap.copyPixelsToBuffer(simulatedFrameBuffer);

                    // frameUnchanged is false, so the black frame goes through the same skip and
                    // privacy checks as a real one.
                    processFrame(
                      simulatedFrameBuffer,
                      frameInfo,
                      frameTimer,
                      ts,
                      false,
                      rotation,
                      screenSize,
                      display);
                } catch (Exception | NoSuchMethodError | OutOfMemoryError t) {
                    Logger.error(LOG_TAG, "produceAndSendSimulatedFrame() failed", t);
                }
            } finally {
                captureLock.unlock();
            }

            // The loop reschedules itself; once a real frame arrives or recording stops, the next
            // tick falls through to release the bitmap and buffer.
            MainThread.postDelayed(handler, this::scheduleSimulatedFrame, 1000);
            return;
        }

        if (simulatedFrameBitmap != null && !simulatedFrameBitmap.isRecycled()) {
            simulatedFrameBitmap.recycle();
            simulatedFrameBitmap = null;
        }

        if (simulatedFrameBuffer != null) {
            ((Buffer) simulatedFrameBuffer).clear();
            simulatedFrameBuffer = null;
        }
    }

    private void scheduleSimulatedFrame() {
        produceSimulatedFrame(0);
    }

    private void clearLastFrame() {
        setLastFrame(null);
    }

    /**
     * A non-null timestamp is passed only for a fragment's first frame; every other call passes
     * null.
     */
    private void setFrameReady(boolean ready, Long timestamp) {
        synchronized (frameLock) {
            frameReady = ready;
        }

        JalvibexCore.get().setFirstFrameTimestamp(timestamp);
    }

    /**
     * Stores the video info and forgets the previous last frame so screenshots cannot return an
     * older session's pixels. It applies the video mode on the handler, which may delete
     * incompatible fragments. A video encoder is created only if none exists and the mode is not
     * None.
     */
    public void prepare(PersistentCompositeVideoInfo result, InternalVideoMode videoMode) {
        videoInfo = result;

        clearLastFrame();

        // block until prepare is executed
        MainThread.runAndWait(handler, () -> applyVideoMode(videoMode), 500);

        if (videoMode != InternalVideoMode.None) {
            if (videoEncoder == null) {
                videoEncoder = VideoModeFactory.create(videoMode, frameListener, handler, this, display);
            }
        }
    }

    /**
     * Prepares first when a video mode is requested but prepare was never called, then clears any
     * pending restart timestamp and starts recording on the handler.
     */
    public void start(long expectedStartTimestamp, PersistentCompositeVideoInfo result, InternalVideoMode videoMode) {
        final String METHOD_NAME = "start";

        Logger.info(LOG_TAG, "ScreenCapture." + METHOD_NAME + "() method called", true);
        if (videoMode != InternalVideoMode.None && videoEncoder == null) {
            Logger.info(LOG_TAG, "ScreenCapture." + METHOD_NAME + "() method called without prepare() being called prior", true);
            prepare(result, videoMode);
        }

        timestampOfPotentialAppRestart = 0;
        videoInfo = result;

        // block until start is executed
        MainThread.runAndWait(handler, () -> resumeRecording(expectedStartTimestamp), 500);

        displayController.onCaptureAvailabilityChanged(display, false);
    }

    /**
     * Compares the first entry returned by getEntries with the new mode and orientation. If video
     * presence differs, the orientations are incompatible, or removal was requested, every
     * fragment of the current generation is removed, bounded by the current time minus 1. The
     * removal flag is cleared in every case, including when there are no entries.
     */
    private void removeFragmentsIfChanged(boolean isVideoModeEnabled) {
        JalvibexCore jalvibex = JalvibexCore.get();
        ScreenOrientation currentOrientation = jalvibex.getConfig().getOrientation();
        Set entries = videoInfo.getEntries();
        if (!entries.isEmpty())
        {
            // We need to remove fragments if at least one of the changes occurred:
            // - changed orientation from portrait to landscape or vice versa
            // - changed video capture mode from black frames to actual video
            // - removal of existing fragments was requested
            VideoInfoItem item = ((Map.Entry<String, VideoInfoItem>[])entries.toArray(new Map.Entry[1]))[0].getValue();
            if (item.HasVideo != isVideoModeEnabled
                    || !CaptureComparisons.areModesCompatible(item.Orientation, currentOrientation)
                    || removeExistingFragments) {
                VideoFragmentStore store = jalvibex.getFragmentStore();
                Logger.debug(LOG_TAG, "Start to remove existing fragments in current generation " +
                        store.describeGeneration() + "; mRemoveExistingFragments: " + removeExistingFragments +
                        "; HasVideo differs: " + (item.HasVideo != isVideoModeEnabled));
                store.removeFragments(jalvibex.getConfig().getGeneration(),
                        System.currentTimeMillis() - 1, true);
            }
        }

        removeExistingFragments = false;
    }

    /**
     * Closes the current fragment's duration, creates the fragment encoder on first use, and opens
     * a new fragment file. It registers the fragment's VideoInfoItem, fires pending flush
     * callbacks and re-arms the rotation timer. Callers must continue with the returned timestamp,
     * which can differ from the argument.
     */
    private long startNewFragment(long timestamp) throws IOException {
        JalvibexCore jalvibex = JalvibexCore.get();
        GenerationConfig config = jalvibex.getConfig();
        EventSerializer serializer = jalvibex.getEventSerializer();

        boolean isFirstFragment = mediaEncoder == null;
        if (!isFirstFragment) {
            updateVideoInfoItemDuration(timestamp - lastEncodedTimestamp);
            jalvibex.setFragmentFailed(false);
        }

        if (mediaEncoder == null) {
            mediaEncoder = new FragmentEncoder();

            // The encoder is initialized only when canRecordVideo is false; a failed
            // initialization is recorded as EncoderFailure and the fragment still opens.
            if (!canRecordVideo()) {
                if (!mediaEncoder.initialize(config, frameFormat.getRowStride(), bufferCapacity, frameFormat.getPixelStride(), jalvibex.getSettings())) {
                    jalvibex.setNoVideoReason(NoVideoReason.EncoderFailure);
                    Logger.info(LOG_TAG, "initializeEncoder(): NoVideoReason.EncoderFailure", true);
                }
            }
        } else if (!canRecordVideo()) {
            // The offset from the configured start time goes through the encoder's
            // alignFragmentStart, and the aligned value, converted back to milliseconds, replaces
            // the timestamp.
            long correctedTimestamp = mediaEncoder.alignFragmentStart(
                    TimeUnit.MILLISECONDS.toMicros(timestamp - config.getStartTime(TimeUnit.MILLISECONDS)));
            timestamp = TimeUnit.MICROSECONDS.toMillis(correctedTimestamp);
        }

        VideoFragmentStore store = jalvibex.getFragmentStore();
        store.prepareGeneration(config.getGeneration());

        String path = store.getFragmentPath(timestamp, config.getGeneration());
        prepareOutputPath(path);

        serializer.onFragmentStarted(path, timestamp, isFirstFragment);

        // The snapshot is taken before the new fragment's item is added, so callbacks see
        // fragments up to the one just closed.
        triggerPendingFlushCallbacks(new CompositeVideoInfo(videoInfo));

        // Register the video info item for the new fragment path.
        VideoInfoItem item = new VideoInfoItem(timestamp, true, config.getOrientation(), jalvibex.getDiskMemoryLevel());
        videoInfo.put(path, item);
        if (videoInfo.getPixelStride() != frameFormat.getPixelStride())
        {
            videoInfo.setPixelStride(frameFormat.getPixelStride());
        }

        lastEncodedTimestamp = timestamp;

        handler.removeCallbacks(fragmentRotationRunnable);
        // While frames keep coming, processFrame rotates at the plain duration and this post is
        // replaced, so the timer only acts when frames stop. Example: 10 s gives 11000 ms.
        long fragmentRotationTime = Math.round(TimeUnit.SECONDS.toMillis(config.getFragmentDurationSeconds())
                * (1.0 + FRAGMENT_ROTATION_TOLERANCE_PERCENT / 100.0D));
        handler.postDelayed(fragmentRotationRunnable, fragmentRotationTime);

        return timestamp;
    }

    /**
     * When canRecordVideo is true, the path is recorded and its parent folders are created, with a
     * failure only logged. Otherwise the encoder takes the path and currentFilePath is cleared so
     * duration updates use the encoder's path.
     */
    private void prepareOutputPath(String path) throws IOException {
        if (canRecordVideo())
        {
            // Used to find the video info item when there is no encoder path
            currentFilePath = path;

            // Always create folders for the path
            FastFileUtils.CreateResult folders = FastFileUtils.ensureParentDirectory(new File(path), true);
            boolean dirsCreated = folders == FastFileUtils.CreateResult.Success || folders == FastFileUtils.CreateResult.FileExists;
            if (!dirsCreated) {
                Logger.error(LOG_TAG, "Failed to create folders for Media muxer: [" + path + "]", null);
            }
        }
        else
        {
            currentFilePath = null;

            mediaEncoder.setOutputPath(path);
        }
    }

    /**
     * Placeholder buffer of row stride times the configured video height, zero-filled and
     * allocated once until stopCapture drops it, so a later stride change does not resize it; put
     * leaves the position at the end, so callers rewind before encoding.
     */
    private ByteBuffer ensureRowBuffer(int thumbRowStride) {
        if (rowBuffer == null) {
            int thumbSize = thumbRowStride * JalvibexCore.get().getConfig().getVideoSize().getHeight();
            rowBuffer = ByteBuffer.allocateDirect(thumbSize);
            rowBuffer.put(new byte[thumbSize]);
        }

        return rowBuffer;
    }

    /**
     * Paints privacy rectangles into pixelBuffer in place and returns the provider's result, or
     * WholeScreen when painting fails. The lookup covers regions from the last 150 ms. No painting
     * is done when the provider already reports the whole screen or no regions.
     */
    private CaptureResult encodeFrame(ByteBuffer pixelBuffer,
                                      int rowStride,
                                      int pixelStride,
                                      long timestamp,
                                      int rotation,
                                      CaptureMode frameKind,
                                      Size scaledScreenSize) {
        // Look up the privacy regions of the last 150 ms
        PrivacyRegionProvider privacyController = JalvibexCore.get().getPrivacyRegionProvider();
        PrivacyResult privacyOutput = privacyController
                .findRegions(timestamp - 150, timestamp, rotation, !isVideoModeActive(), scaledScreenSize);
        if (privacyOutput.result != CaptureResult.WholeScreen && !CollectionUtils.isEmpty(privacyOutput.regions)) {
            pendingRects.clear();

            for (PrivacyRegion region: (List<PrivacyRegion>) privacyOutput.regions) {
                Rect rect = new Rect();
                computePrivacyRect(region, rect, rotation, frameKind, scaledScreenSize);

                if (!RectUtils.isEmpty(rect)) {
                    pendingRects.add(rect);
                }
            }

            if (!pendingRects.isEmpty()) {
                List mergedRects = RectUtils.merge(pendingRects);
                // Coordinates are packed as left, right, top, bottom per rectangle, not in Rect's
                // own order.
                ensureRectBuffers(mergedRects.size() * 4);

                int i = 0;
                for (Rect rect: (List<Rect>)mergedRects) {
                    rectCoords[i++] = rect.left;
                    rectCoords[i++] = rect.right;
                    rectCoords[i++] = rect.top;
                    rectCoords[i++] = rect.bottom;
                }

                ((Buffer) rectBuffer).rewind();
                rectBuffer.put(rectCoords);
                // A null result from hideRectsSafely is treated as unable to hide, so the caller
                // writes a placeholder.
                if (null == VideoUtilities.hideRectsSafely(
                        pixelBuffer,
                        pixelBuffer.capacity(),
                        rectBuffer,
                        mergedRects.size(),
                        rowStride,
                        pixelStride)) {
                    return CaptureResult.WholeScreen;
                }
            }
            return privacyOutput.result;
        } else {
            return privacyOutput.result;
        }
    }

    /**
     * Turns a region in scaled screen coordinates into a buffer rectangle. Regions starting past
     * the screen become empty. Bottom and right are clamped to the screen and any clip. The top is
     * raised by topOffset and kept at or below clipTop minus that offset, and the left honours
     * clipLeft unless told to ignore it. Example: scale 2.0, left 100, right 300, offset 10 give
     * 60 and 160.
     */
    private void computePrivacyRect(PrivacyRegion region, Rect rect, int rotation, CaptureMode frameKind, Size scaledScreenSize) {
        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();

        if (region.bounds.left > scaledScreenSize.getWidth()
                || region.bounds.top > scaledScreenSize.getHeight()) {
            rect.set(0, 0, 0, 0);
            return;
        }

        float scaleFactor = deviceInfo.getScaleFactor(frameKind);
        int bottom = Math.min(scaledScreenSize.getHeight(), region.bounds.bottom);
        if (region.clipBottom != null) {
            bottom = Math.min(bottom, region.clipBottom);
        }

        int right = Math.min(scaledScreenSize.getWidth(), region.bounds.right);
        if (region.clipRight != null) {
            right = Math.min(right, region.clipRight);
        }

        int verticalPadding = region.topOffset != null ? region.topOffset : 0;
        int top = region.bounds.top - verticalPadding;

        if (region.clipTop != null) {
            top = Math.max(region.clipTop - verticalPadding, top);
        }

        int left;
        if (region.clipLeft == null || region.ignoreClipLeft) {
            left = region.bounds.left;
        } else {
            left = Math.max(region.clipLeft, region.bounds.left);
        }

        // At 180 degrees the offset is added to the vertical coordinates; otherwise to the
        // horizontal ones, matching how cropFrame removes the bars.
        if (rotation == Surface.ROTATION_180) {
            int offset = deviceInfo.getOffset(frameKind);
            rect.left = Math.round(left / scaleFactor);
            rect.right = Math.round(right / scaleFactor);
            rect.top = Math.round(top / scaleFactor) + offset;
            rect.bottom = Math.round(bottom / scaleFactor) + offset;
        } else {
            int offset = deviceInfo.getOffset(frameKind);
            rect.left = Math.round(left / scaleFactor) + offset;
            rect.right = Math.round(right / scaleFactor) + offset;
            rect.top = Math.round(top / scaleFactor);
            rect.bottom = Math.round(bottom / scaleFactor);
        }
    }

    private void captureLastFrame(FrameInfo frameInfo, int rotation) {
        // Wraps the buffer returned by getLastFrameBuffer, so screenshots read what the encoder
        // last received.
        setLastFrame(new FrameBufferInfo(mediaEncoder.getLastFrameBuffer(), frameInfo, rotation));
    }

    private void setLastFrame(FrameBufferInfo frame) {
        synchronized (lastFrameLock) {
            lastFrame = frame;
        }
    }

    /**
     * Writes the zero-filled placeholder at the timestamp and clears the last frame, so a
     * screenshot taken while the screen is hidden triggers a fresh capture instead of returning
     * older pixels.
     */
    private void encodeSkippedFrame(long timestamp, boolean isPrivacy, boolean isFirstFrame) {
        setFrameReady(isPrivacy, isFirstFrame ? timestamp : null);
        ByteBuffer placeholderBuffer = ensureRowBuffer(frameFormat.getRowStride());
        ((Buffer) placeholderBuffer).rewind();
        mediaEncoder.encode(placeholderBuffer, TimeUnit.MILLISECONDS.toMicros(timestamp));
        clearLastFrame();
    }

    /**
     * Writes a real frame and remembers it for screenshots; frameReady becomes false because this
     * frame is not a privacy placeholder.
     */
    private void encodeBufferFrame(long timestamp, ByteBuffer pixelBuffer,
                                   FrameInfo frameInfo,
                                   int rotation) {
        setFrameReady(false, null);
        mediaEncoder.encode(pixelBuffer, TimeUnit.MILLISECONDS.toMicros(timestamp));

        captureLastFrame(frameInfo, rotation);
    }

    /**
     * Registering the same request again replaces its callback. With flushCurrentGeneration the
     * rotation runs at once, so the callback fires from startNewFragment; otherwise it waits for
     * the next rotation or stop.
     */
    public void addFlushCallback(IssueReportingRequest report, boolean flushCurrentGeneration, Runnable callback) {
        synchronized (callbackLock) {
            pendingFlushCallbacks.put(report, callback);
        }

        if (flushCurrentGeneration) {
            handler.removeCallbacks(fragmentRotationRunnable);
            handler.post(fragmentRotationRunnable);
        }
    }

    /**
     * Runs under callbackLock and gives each request the video info and, when screenshots are
     * enabled, a screenshot from captureScreenshot. A thrown exception skips the remaining
     * entries, but the map is cleared either way.
     */
    private void triggerPendingFlushCallbacks(CompositeVideoInfo genInfo) {
        synchronized (callbackLock) {
            if (pendingFlushCallbacks.isEmpty())
            {
                return;
            }

            final boolean takeScreenshot = JalvibexCore.get().isScreenshotEnabled();
            try {
                for (Map.Entry callback : (Set<Map.Entry>)pendingFlushCallbacks.entrySet()) {
                    ((IssueReportingRequest) callback.getKey()).setGenerationVideoInfo(genInfo);

                    if (takeScreenshot)
                    {
                        ((IssueReportingRequest) callback.getKey()).setScreenshot(captureScreenshot());
                    }

                    if (callback.getValue() != null)
                    {
                        ((Runnable)callback.getValue()).run();
                    }
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "triggerPendingFlushCallbacksAndReset() method failed", e);
            }

            pendingFlushCallbacks.clear();
        }
    }

    /**
     * Main per-frame path, run on the handler under the render lock. It opens a fragment when
     * needed, then writes a placeholder, a masked real frame, a throttled deferral, or a
     * carried-over last frame. Frames arriving while not recording are dropped entirely.
     */
    private void processFrame(ByteBuffer pixelBuffer,
                              FrameInfo frameInfo,
                              FrameTimer frameTimer,
                              long timestamp,
                              boolean frameUnchanged,
                              int rotation,
                              Size scaledScreenSize,
                              Display display) throws IOException {
        ThreadChecker.check();

        GenerationConfig config = JalvibexCore.get().getConfig();
        captureLock.lock();
        try {
            if (!recording) {
                return;
            }

            if (bufferCapacity == 0 && pixelBuffer != null) {
                // Remember the capacity of the first frame buffer
                bufferCapacity = pixelBuffer.capacity();
            }

            frameFormat = frameInfo;

            // Read before startNewFragment changes lastEncodedTimestamp, so it still reflects
            // whether this frame opens the first fragment.
            boolean isFirstFrame = isFirstFrame();
            // Example: with a 10 s duration, lastEncodedTimestamp 50000 and timestamp 60000, the
            // gap is 10000, which is not below the limit, so a new fragment opens.
            boolean isFragmentRotateBlocked = timestamp - lastEncodedTimestamp < TimeUnit.SECONDS.toMillis(config.getFragmentDurationSeconds());
            if (isFirstFrame || !isFragmentRotateBlocked) {
                isFragmentRotateBlocked = false;
                timestamp = startNewFragment(timestamp);
            }

            // In these cases only fragment bookkeeping happens for this frame; nothing is encoded.
            if (canRecordVideo()
                    || frameTimer.diskMemoryLevel != DiskMemoryLevel.Normal) {
                return;
            }

            if (isFirstFrame && isProblematicDevice) {
                return;
            }

            DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
            boolean paddingDiffers = hasPixelStrideChanged(deviceInfo.getScreenPadding());
            // Example: lastPrivacyFrameTime 1000 gives a placeholder at 1500 (gap 500) but the
            // normal path at 1700 (gap 700).
            boolean isPrivacyActive = timestamp - lastPrivacyFrameTime < 700;

            // Hiding drops any deferred frame first, so stale content is not written after the
            // placeholder.
            if (frameTimer.hideScreen || isPrivacyActive) {
                frameSkipper.reset();

                if (paddingDiffers) {
                    lastPrivacyFrameTime = timestamp;
                }

                encodeSkippedFrame(timestamp, isPrivacyActive, isFirstFrame);
                return;
            }

            if (!frameUnchanged) {
                if (!frameSkipper.handleFrame(frameInfo,
                        pixelBuffer,
                        paddingDiffers,
                        timestamp,
                        rotation,
                        isFirstFrame,
                        CaptureMode.Video,
                        scaledScreenSize)) {
                    // handleFrame already masked this buffer through storeSkippedFrame; this
                    // call's result decides between a placeholder and the real frame.
                    if (encodeFrame(pixelBuffer, frameInfo.getRowStride(), frameInfo.getPixelStride(), timestamp,
                            rotation, CaptureMode.Video, scaledScreenSize) == CaptureResult.WholeScreen) {
                        // The whole screen is hidden, so write a placeholder frame.
                        frameSkipper.reset();
                        encodeSkippedFrame(timestamp, true, isFirstFrame);
                        return;
                    }

                    // A just-opened fragment bypasses the throttle, so each fragment starts with a
                    // real frame.
                    if (!frameSkipper.skipFrequentFrame(timestamp, pixelBuffer, !isFragmentRotateBlocked, rotation)) {
                        // Write actual pixel buffer data into media encoder.
                        frameSkipper.reset();
                        encodeBufferFrame(timestamp, pixelBuffer, frameInfo, rotation);
                    }
                    return;
                }
            }

            // Reached for unchanged or private frames. Inside an open fragment nothing is written.
            // Right after a rotation, the encoder's last buffer is repeated at the new start. On
            // the first frame, or with no previous buffer, a placeholder is written.
            if (!isFirstFrame && (isFragmentRotateBlocked || mediaEncoder.hasLastFrameBuffer())) {
                if (!isFragmentRotateBlocked) {
                    // Carry the previous frame over into the new fragment
                    mediaEncoder.encode(mediaEncoder.getLastFrameBuffer(),
                            TimeUnit.MILLISECONDS.toMicros(timestamp));
                }
            } else {
                encodeSkippedFrame(timestamp, true, isFirstFrame);
            }
        } finally {
            captureLock.unlock();
        }
    }

    /**
     * Compares the value with the one from the previous call, where -1 means no previous call, so
     * the first call only records it. Example: 0 then 24 returns true, and 24 then 24 returns
     * false.
     */
    private boolean hasPixelStrideChanged(int padding) {
        boolean changed = lastPixelStride != -1 && lastPixelStride != padding;

        lastPixelStride = padding;
        return changed;
    }

    long getLastEncodedTimestamp() {
        return lastEncodedTimestamp;
    }

    void setLastEncodedTimestamp(long lastEncodedTimestamp) {
        this.lastEncodedTimestamp = lastEncodedTimestamp;
    }

    PersistentCompositeVideoInfo getVideoInfo() { return videoInfo; }

    /**
     * True while no fragment is open: before the first frame of a recording and after stopCapture.
     */
    boolean isFirstFrame() { return lastEncodedTimestamp == -1; }

    public boolean isRecording() {
        return recording;
    }
}
