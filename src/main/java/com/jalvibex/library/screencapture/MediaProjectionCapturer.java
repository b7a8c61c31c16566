package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.Size;
import android.view.Display;

import com.jalvibex.library.AppContext;
import com.jalvibex.library.CaptureMode;
import com.jalvibex.library.FrameInfo;
import com.jalvibex.library.FrameTimer;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.Logger;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.util.DeviceInfoProvider;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Capture through media projection (video mode V2). Starting asks ScreenCaptureMediaProjectionService
 * to capture; the service opens ScreenCaptureRequestPermissionsActivity for the user's consent when
 * there is no projection to resume, and both report back here as the CaptureListener. The
 * projection mirrors the screen into the library's own virtual display ("bgsscrncptr", which
 * DisplayCaptureManager does not record), whose images go on as frames.
 */
final class MediaProjectionCapturer extends FrameCaptureBase implements CaptureListener {
    private static final String LOG_TAG = "MediaProjectionCapturer";

    private final FrameTimer frameTimer = new FrameTimer();
    /**
     * The consent the user gave. Before API 34 it makes a new projection as often as needed; from
     * API 34 on it serves one projection.
     */
    private Intent consent;
    private MediaProjection projection;
    private ImageReader reader;
    private VirtualDisplay virtualDisplay;
    private ByteBuffer pixelBuffer;
    private FrameInfo frameInfo;

    private final MediaProjection.Callback projectionCallback = new MediaProjection.Callback() {
        @Override
        public void onStop() {
            releaseDisplay();
            projection = null;
        }
    };

    MediaProjectionCapturer(FrameListener listener, Handler handler, ScreenCaptureController owner, InternalVideoMode videoMode, Display display) {
        super(listener, handler, owner, videoMode, display);
    }

    @Override
    public boolean start(long timestamp) {
        super.start(timestamp);
        ScreenCaptureRequestPermissionsActivity.setMediaProjectionHandler(this);
        return startService(ScreenCaptureMediaProjectionService.createStartIntent(AppContext.get()));
    }

    @Override
    public void onFrameEnd(long systemTimestamp, boolean hidden) {
        super.onFrameEnd(systemTimestamp, hidden);
        if (!startService(ScreenCaptureMediaProjectionService.createPauseIntent(AppContext.get()))) {
            pause();
        }
    }

    @Override
    public boolean isCapturing() {
        return virtualDisplay != null && reader != null;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    @Override
    public boolean needsPermissionRequest() {
        return projection == null && consent == null;
    }

    @Override
    public boolean restoreProjection() {
        return ensureProjection();
    }

    /**
     * Mirrors the screen into the virtual display again, at the video's size.
     */
    @Override
    public boolean resumeProjection() {
        if (!ensureProjection()) {
            return false;
        }
        try {
            detachDisplay();
            Size size = DeviceInfoProvider.getInstance().getScaledSize(CaptureMode.Video);
            Size frame = DeviceInfoProvider.getInstance().getResolution(CaptureMode.Video);
            pixelBuffer = ByteBuffer.allocateDirect(frame.getWidth() * 4 * frame.getHeight());
            frameInfo = new FrameInfo(frame.getWidth() * 4, 4);
            reader = ImageReader.newInstance(size.getWidth(), size.getHeight(), PixelFormat.RGBA_8888, 2);
            reader.setOnImageAvailableListener(this::onImageAvailable, handler);
            int density = AppContext.get().getResources().getDisplayMetrics().densityDpi;
            if (virtualDisplay != null) {
                virtualDisplay.resize(size.getWidth(), size.getHeight(), density);
                virtualDisplay.setSurface(reader.getSurface());
            } else {
                virtualDisplay = projection.createVirtualDisplay("bgsscrncptr", size.getWidth(), size.getHeight(), density,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, reader.getSurface(), null, handler);
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to mirror the screen", e);
            releaseDisplay();
            return false;
        }
        super.resume();
        return true;
    }

    @Override
    public void pause() {
        detachDisplay();
        super.pause();
    }

    private void detachDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            releaseDisplay();
            return;
        }
        if (virtualDisplay != null) {
            virtualDisplay.setSurface(null);
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    /**
     * 1000: consent given, which the service (now in the foreground) turns into a projection;
     * 1002: capture runs; 1001 refused and 1003 failed leave the video without frames.
     */
    @Override
    public void onProjectionResult(int code, Intent data, boolean isBackground) {
        Logger.log(LOG_TAG, "onProjectionResult(" + code + ")", true);
        if (code == 1000) {
            consent = data;
            finished = true;
            startService(ScreenCaptureMediaProjectionService.createStartIntent(AppContext.get()));
        } else if (code == 1002) {
            listener.onDisplayStateChanged(display, true);
        } else {
            finished = true;
            JalvibexCore core = JalvibexCore.get();
            if (!core.getNoVideoReason().isStable()) {
                core.setNoVideoReason(code == 1001 ? NoVideoReason.UserDisabled : NoVideoReason.MediaProjectionUnsupported);
            }
        }
    }

    @Override
    public void onServiceDestroyed() {
        releaseDisplay();
        if (projection != null) {
            projection.stop();
            projection = null;
        }
    }

    private boolean ensureProjection() {
        if (projection == null && consent != null) {
            try {
                MediaProjectionManager manager = (MediaProjectionManager) AppContext.get().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                projection = manager.getMediaProjection(Activity.RESULT_OK, (Intent) consent.clone());
                if (projection != null) {
                    projection.registerCallback(projectionCallback, handler);
                }
            } catch (Exception e) {
                Logger.error(LOG_TAG, "Failed to get the media projection", e);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                consent = null;
            }
        }
        return projection != null;
    }

    /**
     * Copies the image into the frame buffer, whose rows have the captured frames' stride.
     */
    private void onImageAvailable(ImageReader imageReader) {
        try (Image image = imageReader.acquireLatestImage()) {
            if (image == null || paused || !isOwnerActive()) {
                return;
            }
            Image.Plane plane = image.getPlanes()[0];
            int rowBytes = Math.min(image.getWidth() * plane.getPixelStride(), frameInfo.getRowStride());
            int rows = Math.min(image.getHeight(), pixelBuffer.capacity() / frameInfo.getRowStride());
            for (int row = 0; row < rows; row++) {
                ByteBuffer line = plane.getBuffer().duplicate();
                ((Buffer) line).limit(row * plane.getRowStride() + rowBytes).position(row * plane.getRowStride());
                ((Buffer) pixelBuffer).position(row * frameInfo.getRowStride());
                pixelBuffer.put(line);
            }
            ((Buffer) pixelBuffer).rewind();
            frameTimer.update(JalvibexCore.get());
            DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
            listener.onFrameReady(pixelBuffer, frameInfo, frameTimer, System.currentTimeMillis(), false,
                    deviceInfo.getRotation(), deviceInfo.getPortraitSize(), display);
        } catch (Exception | OutOfMemoryError e) {
            Logger.error(LOG_TAG, "Failed to take a frame from the projection", e);
        }
    }

    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }
        if (reader != null) {
            reader.close();
            reader = null;
        }
    }

    private boolean startService(Intent intent) {
        try {
            return AppContext.get().startService(intent) != null;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to reach the capture service", e);
            return false;
        }
    }
}
