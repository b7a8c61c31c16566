/*
 * Shows the system screen capture dialog once per launch and turns its outcome into
 * onProjectionResult calls on a listener kept in a static weak reference, which the media
 * projection service reads too. onCreate finishes at once in several cases: the library isn't
 * launched, the environment is missing or ignores this activity, the activity is being recreated,
 * or the intent did not ask for the dialog. Otherwise startScreenCaptureActivityOrFinish either
 * reports a remembered refusal or an unavailable dialog, or opens the dialog. onActivityResult
 * reports a grant or cancel and clears mResultPending. onStop reports 1001 for any stop while that
 * flag is still set.
 */
package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionConfig;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;

import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.JalvibexEnvironment;
import com.jalvibex.library.JalvibexInternalAdapter;
import com.jalvibex.library.Logger;
import com.jalvibex.library.MainThread;
import com.jalvibex.library.data.NoVideoReason;

import java.lang.ref.WeakReference;

/**
 * This Activity exists to show the system dialog that asks the user
 * to allow screen capture.
 * Once the result arrives, the activity finishes.
 */
final public class ScreenCaptureRequestPermissionsActivity extends Activity {
  /**
   * Its container bundle should have a boolean value.
   * If set to true, then a request to the user will be asked for the
   * screen recording permission.
   */
  private static final String EXTRA_VIDEO_RECORDING = "jalvibex:requestVideoRecording";
  private static final int REQUEST_MEDIA_PROJECTION_CODE = 100;

  /**
   * Weak so the static field does not keep the listener alive; getMediaProjectionHandler returns
   * null once the listener is collected.
   */
  private static WeakReference<CaptureListener> sMediaProjectionHandlerRef = null;
  private static final String sLogTag = ScreenCaptureRequestPermissionsActivity.class.getSimpleName();
  private static final boolean sIsVerbose = false;

  public static Intent getIntent(Activity activity, boolean requestForResult) {
    Intent intent = new Intent(activity, ScreenCaptureRequestPermissionsActivity.class);
    intent.putExtra(EXTRA_VIDEO_RECORDING, requestForResult);
    return intent;
  }

  /**
   * Starts true so that any exit without a result reported in onActivityResult makes onStop
   * report 1001.
   */
  private boolean mResultPending = true;

  static CaptureListener getMediaProjectionHandler() {
    return sMediaProjectionHandlerRef != null ? sMediaProjectionHandlerRef.get() : null;
  }
  /**
   * Errors thrown by the listener are logged and swallowed, so they do not escape the lifecycle
   * callback that made the report.
   */
  private void informListenerWithoutScreenCapture(int result, boolean isBackground) {
    CaptureListener listener = getMediaProjectionHandler();
    if (listener != null) {
      try {
        listener.onProjectionResult(result, null, isBackground);
      } catch (Exception ex) {
        Logger.error(sLogTag, "ScreenCapture.informListenerWithoutScreenCapture() method failed", ex);
      }
    }
  }

  /**
   * A null handler is ignored, so the previous registration stays in place.
   */
  static void setMediaProjectionHandler(CaptureListener mediaProjectionHandler) {
    if (mediaProjectionHandler != null) {
      sMediaProjectionHandlerRef = new WeakReference<>(mediaProjectionHandler);
    }
  }

  private void startScreenCaptureActivityOrFinish() {
    // If the user disabled recording, don't show the system capture dialog.
    JalvibexCore jalvibex = JalvibexCore.get();
    NoVideoReason invalidReason = null;
    // With the choice remembered, a cancel saved earlier by onActivityResult keeps the dialog from
    // showing again.
    if (jalvibex.getOptions().isVideoChoiceRemembered() && !jalvibex.getPreferences().isVideoEnabled()) {
      Logger.info(sLogTag, "startScreenCaptureActivityOrFinish: NoVideoReason.UserDisabled", true);
      invalidReason = NoVideoReason.UserDisabled;
    } else if (safeStartScreenCaptureActivity() == false) {
      Logger.info(sLogTag, "startScreenCaptureActivityOrFinish: NoVideoReason.MediaProjectionUnsupported", true);
      invalidReason = NoVideoReason.MediaProjectionUnsupported;
    }

    // The reason is stored on the core before the listener hears of it, and the activity finishes
    // without opening the dialog.
    if (invalidReason != null) {
      jalvibex.setNoVideoReason(invalidReason);
      informListenerWithoutScreenCapture(invalidReason == NoVideoReason.UserDisabled ? 1001 : 1003,
              /* isBackground */false);
      finish();
    }
  }

  @Override
  public void finish() {
    super.finish();
    // Passing 0, 0 turns off the exit animation on every path that finishes this activity, since
    // all of them go through this override.
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // When the library isn't launched, as after the process was killed and restored, the restore
    // is recorded and nothing is asked.
    if (JalvibexInternalAdapter.isLaunched() == false) {
      JalvibexInternalAdapter.markRestoredAfterKill(this.getApplication());
      finish();
      return;
    }

    try {
      JalvibexEnvironment env = JalvibexCore.get().getEnvironment();
      boolean isRegistered = env != null &&
          !env.isActivityIgnored(ScreenCaptureRequestPermissionsActivity.class);

      if (!isRegistered) {
        if (env == null) {
          Logger.warn(sLogTag, "JalvibexEnvironment is not initialized: " + JalvibexCore.get().getStateDescription());
        }

        finish();
        return;
      }

      Intent intent = getIntent();
      boolean requestForResult = intent.getBooleanExtra(EXTRA_VIDEO_RECORDING, false);

      // A recreated activity, or an intent without the extra set to true, finishes without a
      // dialog; mResultPending is still true, so onStop then reports 1001.
      if (savedInstanceState != null || !requestForResult) {
        finish();
        return;
      }

      startScreenCaptureActivityOrFinish();
    } catch (Exception | OutOfMemoryError ex) {
      Logger.error(sLogTag, "ScreenCaptureRequestPermissionsActivity.onCreate() method failed", ex);
      informListenerWithoutScreenCapture(1003, false);
      finish();
    }
  }

  @Override
  protected void onStop() {
    super.onStop();

    // isBackground is true when the environment counts no started activities, and it travels with
    // whichever report is made.
    boolean isBackground = JalvibexCore.get().getEnvironment().getStartedActivityCount() == 0;

    try {
      // A cancel already reported in onActivityResult clears the flag, so it is not reported again.
      if (mResultPending) {
        informListenerWithoutScreenCapture(1001, isBackground);
      }
    } catch (Exception | OutOfMemoryError ex) {
      informListenerWithoutScreenCapture(1003, isBackground);
      Logger.error(sLogTag, "ScreenCaptureRequestPermissionsActivity.onStop() method failed", ex);
    }
  }

  /**
   * From Android 14 the intent is built from a config for the default display. Only
   * ActivityNotFoundException yields false; other exceptions reach the caller, where onCreate's
   * catch reports 1003.
   */
  private boolean safeStartScreenCaptureActivity() {
    try {
      MediaProjectionManager mediaProjectionManager = (MediaProjectionManager)
          getSystemService(Context.MEDIA_PROJECTION_SERVICE);

      Intent intent;
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        MediaProjectionConfig mediaProjectionConfig = MediaProjectionConfig.createConfigForDefaultDisplay();
        intent = mediaProjectionManager.createScreenCaptureIntent(mediaProjectionConfig);
      }
      else {
        intent = mediaProjectionManager.createScreenCaptureIntent();
      }
      startActivityForResult(intent, REQUEST_MEDIA_PROJECTION_CODE);
    } catch (ActivityNotFoundException ex) {
      return false;
    }

    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    if (requestCode == REQUEST_MEDIA_PROJECTION_CODE) {
      // A null data Intent is treated as a cancel, even when the result code is RESULT_OK.
      if (resultCode == RESULT_CANCELED || data == null) {
        JalvibexCore jalvibex = JalvibexCore.get();
        // A cancel is saved as disabling video only when it is an explicit RESULT_CANCELED and the
        // choice is remembered.
        if (jalvibex.getOptions().isVideoChoiceRemembered()) {
          if (resultCode == RESULT_CANCELED) {
            jalvibex.getPreferences().setVideoEnabled(false);
          }
        }
        // Cleared before finish, so onStop does not report a second 1001.
        mResultPending = false;
        CaptureListener captureListener = getMediaProjectionHandler();
        if (captureListener != null) {
          captureListener.onProjectionResult(1001, null, false);
        }
      }
      else if (resultCode == RESULT_OK) {
        mResultPending = false;
        // The grant and its data are delivered later on the main thread, after this method has
        // already called finish.
        MainThread.post(new Runnable() {
          @Override
          public void run() {
            CaptureListener captureListener = getMediaProjectionHandler();
            if (captureListener != null) {
              try {
                captureListener.onProjectionResult(1000, data, false);
              } catch (Exception | OutOfMemoryError ex) {
                Logger.error(sLogTag, "Failed to notify ScreenCapture.", ex);
              }
            }
          }
        });

      }
    }

    // Every result finishes the activity. An unrecognized request code, or a result code other
    // than OK or CANCELED with non-null data, leaves mResultPending set, so onStop reports 1001.
    finish();
  }
}
