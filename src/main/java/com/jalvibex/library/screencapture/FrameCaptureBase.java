/*
 * Holds the state shared by frame capture strategies: the listener, handler, video mode and
 * display given at construction, a weak link to the owning controller, and volatile started,
 * paused and finished flags. start records a start time once, and reset or onFrameEnd clear the
 * started flag so the next start records a new time. pause and resume only flip the paused flag
 * that isActive reports. The frame and buffer callbacks are empty here and isSupported returns
 * true, so subclasses override what they handle. getFrameTimeoutMs gives subclasses a wait bound
 * derived from the configured frame rate.
 */
package com.jalvibex.library.screencapture;

import android.os.Handler;
import android.view.Display;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.contracts.types.FrameRate;
import com.jalvibex.library.data.InternalVideoMode;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

abstract class FrameCaptureBase {
  protected final Handler handler;
  protected final FrameListener listener;
  protected final InternalVideoMode videoMode;
  /**
   * Weak so a capture object does not keep the controller reachable; isOwnerActive treats a
   * collected controller as not recording.
   */
  protected final WeakReference owner;

  protected final Display display;

  protected volatile boolean started;
  protected volatile boolean finished;
  protected volatile boolean paused;
  protected long startTimeMs = 0L;

  protected FrameCaptureBase(FrameListener listener, Handler handler,
                             ScreenCaptureController owner, InternalVideoMode videoMode,
                             Display display) {
    this.listener = listener;
    this.handler = handler;
    this.owner = new WeakReference(owner);
    this.videoMode = videoMode;
    this.display = display;
  }

  /**
   * Only the first call after construction, reset or onFrameEnd stores a time, and a timestamp of
   * 0 means the current time. Returns true in every case, even when already started.
   */
  public boolean start(long timestamp) {
    if (started == false) {
      startTimeMs = timestamp;
      if (timestamp == 0) {
        startTimeMs = System.currentTimeMillis();
      }

      started = true;
    }

    return true;
  }

  protected final boolean isOwnerActive() {
    ScreenCaptureController controller = (ScreenCaptureController) owner.get();
    return controller != null && controller.isRecording();
  }

  public void pause() {
    paused = true;
  }

  public void resume() {
    paused = false;
  }

  public void reset() { started = false; }

  public void onFrameCaptured(long stopwatchTimestamp, int width, int height, long handle, boolean hidden) {}
  public void onFrameEnd(long systemTimestamp, boolean hidden) { started = false; }

  public boolean isSupported() { return true; }

  public final boolean isFinished() {
    return finished;
  }

  public final boolean isActive() {
    return !paused;
  }

  public final boolean isStarted2() {
    return started;
  }

  public InternalVideoMode getVideoMode() {
    return videoMode;
  }

  public void onBufferAvailable(ByteBuffer directBuffer, int width, int height, int pixelStride, long timestamp) {}

  protected static long getFrameTimeoutMs(Long timestamp) {
    final long minimalFrameDurationMs = FrameRate.getFrameDurationMs(JalvibexCore.get().getConfig().getFrameRate(), 100L);
    if (timestamp == null) {
      return minimalFrameDurationMs;
    }

    // The timeout is three times the time elapsed since timestamp, but never less than the frame
    // duration: with a 100 ms minimum, 50 ms elapsed gives 150 and 20 ms elapsed gives 100.
    long delta = System.currentTimeMillis() - timestamp;
    return Math.max(minimalFrameDurationMs, Math.round(delta * 3.0));
  }
}
