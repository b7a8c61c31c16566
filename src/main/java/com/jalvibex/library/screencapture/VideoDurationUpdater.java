/*
 * Splits a recording into fragments on a fixed schedule and keeps each fragment's VideoInfoItem
 * duration current on the owning controller. start schedules updateVideoInfo on the shared
 * executor once per fragment duration, with the first run immediate. Each run finishes the current
 * fragment's duration, then opens a new fragment path, file and info entry. stop runs one last
 * update that records the duration and reports capture as stopped, then cancels the schedule. All
 * three methods synchronize on this instance, so a scheduled run and stop never overlap.
 */
package com.jalvibex.library.screencapture;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.Logger;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.util.FastFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

final class VideoDurationUpdater  {

  private static final String logTag = VideoDurationUpdater.class.getSimpleName();

  private ScheduledFuture task;
  private String path;

  private final WeakReference owner;

  public VideoDurationUpdater(ScreenCaptureController owner) {
    this.owner = new WeakReference(owner);
  }

  synchronized void start() {
    // A second start while a task is scheduled is ignored, so only one task runs.
    if (task != null) {
      return;
    }

    JalvibexCore jalvibex = JalvibexCore.get();
    long videoFileDurationSeconds = jalvibex.getConfig().getFragmentDurationSeconds();

    task = jalvibex.getScheduledExecutor().scheduleAtFixedRate(() -> updateVideoInfo(true),
            0, videoFileDurationSeconds, TimeUnit.SECONDS);
  }

  synchronized void stop() {
    // This runs before task is cleared, because updateVideoInfo returns at once when task is null.
    // Calling stop without start therefore does nothing.
    updateVideoInfo(false);

    if (task != null) {
      task.cancel(false);
      task = null;
    }
  }

  private synchronized void updateVideoInfo(boolean switching) {
    try {
      if (task == null) {
        return;
      }

      ScreenCaptureController screenCaptureController = (ScreenCaptureController) owner.get();

      if (screenCaptureController == null) {
        return;
      }

      long currentTimestamp = System.currentTimeMillis();
      boolean firstFrame = screenCaptureController.isFirstFrame();
      // Before the first frame nothing has been encoded, so no duration is written for the
      // previous path.
      if (!firstFrame) {
        // The last encoded timestamp is set to the fragment's start time at each switch below, so
        // this measures time since then unless the controller moved it meanwhile.
        long durationMs = currentTimestamp - screenCaptureController.getLastEncodedTimestamp();
        VideoInfoItem videoInfoItem = screenCaptureController.getVideoInfo().get(path);

        if (videoInfoItem == null) {
          Logger.warn(logTag, "Didn't find VideoInfoItem for path [" + path +
                  "] in updateVideoInfoItem() method. durationMs = " + durationMs);
        } else {
          videoInfoItem.DurationMs = durationMs;
        }

        screenCaptureController.getVideoInfo().put(path, videoInfoItem);
        JalvibexCore.get().saveVideoInfo(false);
      }

      JalvibexCore jalvibex = JalvibexCore.get();
      if (switching) {
        long generation = jalvibex.getConfig().getGeneration();
        jalvibex.getFragmentStore().prepareGeneration(generation);
        // The new path comes from the current time and the configured generation, after that
        // generation is prepared in the fragment store.
        path = jalvibex.getFragmentStore().getFragmentPath(currentTimestamp, generation);
        jalvibex.getEventSerializer().onFragmentStarted(path, currentTimestamp, firstFrame);

        VideoInfoItem videoInfoItem = new VideoInfoItem(currentTimestamp, false,
                jalvibex.getConfig().getOrientation(), jalvibex.getDiskMemoryLevel());
        screenCaptureController.getVideoInfo().put(path, videoInfoItem);
        FastFileUtils.createFile(new File(path), true);

        // Starts the next fragment's duration measurement from this fragment's start time.
        screenCaptureController.setLastEncodedTimestamp(currentTimestamp);
      } else {
        jalvibex.getEventSerializer().onCaptureStopped(currentTimestamp);
      }
    } catch (Exception | OutOfMemoryError ex) {
      Logger.error(logTag, "switchEventsFragments() failed", ex);
    }
  }
}
