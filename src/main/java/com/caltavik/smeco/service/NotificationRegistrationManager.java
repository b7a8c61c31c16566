/*
 * Push-notification plumbing: fetching the Firebase messaging token, checking the device in with
 * the backend's common service, creating the alerts channel and posting alert notifications.
 * Fetching the token is asynchronous, so the token reaches callers through DeviceTokenHandler, and
 * SmecoFirebaseInstanceIDService passes it on to makeRegistrationAndCheckIn. Check-in sends the
 * current token plus the device's other tokens recorded through TokenUtil. Notifications go to the
 * alerts channel, which createChannel must have registered on Android 8 and later, and tapping one
 * fires the intent from IntentFactory.makeAlertHistoryNotifiIntent.
 */
package com.caltavik.smeco.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.notifiui.util.TokenUtil;
import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.stitchclientandroid.dto.request.CheckInRequest;

import java.util.Set;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NotificationRegistrationManager {

    public static final String ALERTS_CHANNEL = "alerts";
    /**
     * Incremented for each posted notification so every one gets its own id and none replaces an
     * earlier one; as a plain static it restarts at 0 in each process.
     */
    private static int notificationId = 0;

    public static String getToken(final DeviceTokenHandler handler) {
        // The single-element array lets the listener write the token; because the task completes
        // asynchronously, the token is delivered through the handler, not the return value.
        final String[] token = new String[1];
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure the handler is still called, with null, which
                        // makeRegistrationAndCheckIn treats as nothing to register.
                        if (!task.isSuccessful()) {
                            Log.w("TokenFailed", "Fetching FCM registration token failed", task.getException());
                            handler.onTokenReceived(token[0]);
                            return;
                        }

                        // Get new FCM registration token
                        token[0] = task.getResult();
                        Log.w("TokenRetrieved", "FCM registration token retrieved");
                        handler.onTokenReceived(token[0]);

                    }
                });
        return token[0];
    }

    public static void makeRegistrationAndCheckIn(String token) {
        if (token != null) {
            // The channel type sent to the backend is the literal GCM, though the token comes from
            // Firebase Cloud Messaging.
            checkInAndRegisterWithNotifi(token, "GCM");
        }
    }

    private static void checkInAndRegisterWithNotifi(String token, String channelType) {
        CheckInRequest checkInRequest = new CheckInRequest();
        checkInRequest.setChannelType(channelType);
        checkInRequest.setDeviceToken(token);
        // The token is recorded through TokenUtil first and then removed from the returned set, so
        // only other tokens go into the previous-tokens field.
        Set<String> anonymousDeviceTokens = getPreviousDeviceTokens(token);
        anonymousDeviceTokens.remove(token);
        checkInRequest.setPreviousDeviceTokens(anonymousDeviceTokens);
        // The outcome is only logged, and a failed check-in is not retried here.
        Callback<Response> checkInCallback = new Callback<Response>() {
            @Override
            public void success(Response s, Response response) {
                Log.d("NOTIFI","CHECKIN_SUCCESS");
            }

            @Override
            public void failure(RetrofitError error) {
                Log.d("NOTIFI","Check in failed");
            }
        };
        // Sent through StitchManager's shared StitchServiceManager, built with the configured base
        // URL and timeout.
        StitchManager.getInstance(SmecoApp.getContext()).getCommonService().checkIn(checkInRequest, checkInCallback);
    }

    public static Set<String> getPreviousDeviceTokens(String token) {
        TokenUtil tokenUtil = new TokenUtil(SmecoApp.getContext());
        tokenUtil.addDeviceToken(token);
        return tokenUtil.getPreviousDeviceTokens();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void createChannel(Context context) {
        // Notification channels exist only from API 26; on older versions nothing happens and
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(ALERTS_CHANNEL, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setLightColor(ContextCompat.getColor(context, R.color.colorPrimary));
            // Private visibility hides the message content on a secure lock screen.
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    public static void notify(final Context context, final String title, final String message) {
        Intent intent = IntentFactory.makeAlertHistoryNotifiIntent(context);
        // The current time cut to an int is the request code, so pending intents made at different
        // moments do not share one; FLAG_IMMUTABLE is needed when targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        // Default sound and vibration are used, and auto-cancel removes the notification once it
        // is tapped.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ALERTS_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(title)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                .setContentIntent(pendingIntent)
                .setContentText(message)
                .setChannelId(ALERTS_CHANNEL)
                .setAutoCancel(true);

        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(notificationId++, builder.build());

    }
}
