/*
 * Handles incoming push messages on top of the token handling it inherits, so one service covers
 * both.
 */
package com.caltavik.smeco.service;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;
import com.caltavik.notifiui.util.FCMMessageUtil;
import com.caltavik.smeco.R;

public class SmecoFirebaseMessagingService extends SmecoFirebaseInstanceIDService {

    private static final String TAG = "SmecoFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // Each message is shown as a system notification titled with the app name and also
        // broadcast locally, under the action from the notification_event string with a message
        // extra, so open screens can react to it.
        String message = FCMMessageUtil.getMessageFromPayload(remoteMessage);
        NotificationRegistrationManager.notify(this, getString(R.string.app_name), message);
        Intent intent = new Intent(getString(R.string.notification_event));
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
