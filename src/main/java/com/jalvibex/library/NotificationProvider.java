/*
 * Builds the ongoing recording notification, posts and cancels it under one fixed id, and keeps at
 * most one delayed retry on the main thread. createNotification also serves callers that pair it
 * with getNotificationId. show replaces any earlier retry. hide removes the pending retry, and
 * cancel does that and then also takes the notification down.
 */
package com.jalvibex.library;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.jalvibex.library.ui.NotificationBugReportProxyActivity;

/**
 * The notification shown while the screen is recorded; tapping it opens the report screen. The
 * screen capture service runs in the foreground with it too.
 */
public class NotificationProvider {
    private static final String CHANNEL_ID = "jalvibex";
    private static final int NOTIFICATION_ID = 0x4a4c;
    private static final long RETRY_DELAY_MS = 500L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingRetry;

    public Notification createNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O on. Creating a channel with an existing id does not
        // add a second one, so this step can run on every build.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.jalvibex_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
        Intent intent = new Intent(context, NotificationBugReportProxyActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Recent Android releases require PendingIntents to declare mutability.
        // FLAG_UPDATE_CURRENT refreshes an existing intent with request code 0.
        PendingIntent content = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        // setOngoing keeps the user from swiping the notification away while recording runs.
        return builder.setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle(context.getString(R.string.jalvibex_notification_title))
                .setContentText(context.getString(R.string.jalvibex_notification_text))
                .setContentIntent(content)
                .setOngoing(true)
                .build();
    }

    public int getNotificationId() {
        return NOTIFICATION_ID;
    }

    public void showCapture(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.notify(NOTIFICATION_ID, createNotification(context));
        }
    }

    public void cancel(Context context) {
        hide();
        // With a null context the pending retry is still dropped; only the cancel itself is
        // skipped.
        NotificationManager manager = context == null ? null : (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * The screen is not ready for the notification yet: asks again a little later.
     */
    public synchronized void show(Runnable retry) {
        // hide runs first, so at most one retry is ever pending. The runnable is kept so it can be
        // removed later.
        hide();
        pendingRetry = retry;
        handler.postDelayed(retry, RETRY_DELAY_MS);
    }

    /**
     * Drops a pending retry.
     */
    public synchronized void hide() {
        if (pendingRetry != null) {
            handler.removeCallbacks(pendingRetry);
            pendingRetry = null;
        }
    }
}
