/*
 * A started, unbound service that relays start and pause requests, carried as boolean extras, to
 * the capture listener registered on ScreenCaptureRequestPermissionsActivity. A start request for
 * a listener that is not capturing does one of two things. When canStartCapture says a user grant
 * is needed, it opens the permission activity over the current activity. Otherwise it makes the
 * service foreground, resumes the existing projection and reports the outcome through
 * onProjectionResult. A pause request calls the listener's pause, and destruction calls its
 * onServiceDestroyed. Without a registered listener every command is ignored.
 */
package com.jalvibex.library.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import com.jalvibex.library.ActivityTracker;
import com.jalvibex.library.ActivityUtils;
import com.jalvibex.library.JalvibexCore;
import com.jalvibex.library.NotificationProvider;

final public class ScreenCaptureMediaProjectionService extends Service {
  private static final String START_KEY = "JalvibexMediaProjectionService:start";
  private static final String PAUSE_KEY = "JalvibexMediaProjectionService:pause";

  public static Intent createStartIntent(Context context) {
    return new Intent(context, ScreenCaptureMediaProjectionService.class).putExtra(START_KEY, true);
  }

  public static Intent createPauseIntent(Context context) {
    return new Intent(context, ScreenCaptureMediaProjectionService.class).putExtra(PAUSE_KEY, true);
  }

  public static Intent createIntent(Context context) {
    return new Intent(context, ScreenCaptureMediaProjectionService.class);
  }

  @Override
  public IBinder onBind(Intent intent) { return null; }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    CaptureListener mediaProjectionHandler = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();
    if (mediaProjectionHandler != null) {
      mediaProjectionHandler.onServiceDestroyed();
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Both extras default to false, so a start with the plain createIntent intent does nothing but
    // return.
    boolean shouldStart = intent.getBooleanExtra(START_KEY, false);
    boolean shouldPause = intent.getBooleanExtra(PAUSE_KEY, false);
    CaptureListener captureListener = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();

    if (captureListener != null) {
      if (shouldStart) {
        if (captureListener.isCapturing() == false) {
          // True means the user must grant capture, so the outcome is left to the permission
          // activity.
          if (canStartCapture()) {
            // Ask for the screen capture permission from the current activity
            Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // When the current activity is gone, nothing is started and the request lapses without
            // any result being reported.
            if (ActivityUtils.isAlive(activity)) {
              Intent requestIntent = ScreenCaptureRequestPermissionsActivity.getIntent(activity, true);
              activity.startActivity(requestIntent);
              activity.overridePendingTransition(0, 0);
            }
          }
          else {
            if (captureListener.isCapturing() == false) {
              // The service is made foreground before the projection is resumed. If resuming
              // fails, 1003 is reported and 1002 is not.
              startForegroundNotification();

              if (captureListener.resumeProjection() == false) {
                captureListener.onProjectionResult(1003, null, false);
                return START_NOT_STICKY;
              }
            }

            captureListener.onProjectionResult(1002, null, false);
          }
        }
        else if (captureListener.isCapturing() == true && captureListener.isPaused() == true) {
          captureListener.onProjectionResult(1002, null, false);
        }
      }
      else if (shouldPause) {
        captureListener.pause();
      }
    }

    // START_NOT_STICKY keeps the system from recreating the service after it is killed.
    return START_NOT_STICKY;
  }

  /**
   * Before Android 14, a stored projection is tried first. The service goes foreground, and a
   * failed restore returns true so the user is asked. A successful restore returns false, so
   * onStartCommand then resumes it. From Android 14 on, the result is false unless
   * needsPermissionRequest is true.
   */
  private boolean canStartCapture() {
    CaptureListener captureListener = ScreenCaptureRequestPermissionsActivity.getMediaProjectionHandler();
    if (captureListener != null) {
      if (captureListener.needsPermissionRequest()) {
        return true;
      }
      else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
        startForegroundNotification();

        return !captureListener.restoreProjection();
      }
    }
    return false;
  }

  /**
   * Turns the service into a foreground service using a notification
   */
  private void startForegroundNotification() {
    NotificationProvider notificationProvider = JalvibexCore.get().getNotificationProvider();
    Notification notification = notificationProvider.createNotification(this);

    // Without a notification the service cannot go foreground, so it stops itself instead.
    if (notification == null) {
      stopSelf();
      return;
    }

    // From Android 10 the foreground call also names the service type, given here as media
    // projection.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      startForeground(notificationProvider.getNotificationId(), notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
    }
    else {
      startForeground(notificationProvider.getNotificationId(), notification);
    }
  }
}
