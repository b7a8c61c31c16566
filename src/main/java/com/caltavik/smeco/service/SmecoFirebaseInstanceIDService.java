/*
 * Reacts to Firebase token refreshes by fetching the current token and, once it arrives, checking
 * the device in with the backend.
 */
package com.caltavik.smeco.service;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.caltavik.notifiui.util.DeviceTokenHandler;

public class SmecoFirebaseInstanceIDService extends FirebaseMessagingService implements DeviceTokenHandler {

    private static final String TAG = SmecoFirebaseInstanceIDService.class.getSimpleName();

    @Override
    public void onNewToken(String token) {
        // The token passed in is not used; getToken fetches it again and calls onTokenReceived
        // with it, or with null on failure.
        NotificationRegistrationManager.getToken(this);
        Log.d(TAG, "newToken received");
    }

    @Override
    public void onTokenReceived(String token) {
        NotificationRegistrationManager.makeRegistrationAndCheckIn(token);
        Log.d(TAG, "refreshedToken received");
    }
}
