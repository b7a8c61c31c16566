/*
 * Exercises push handling through the one service the manifest registers for messaging events.
 * Incoming messages are broadcast locally and posted as notifications on an alerts channel. New
 * device tokens are checked in with the server together with the tokens used before, and then
 * stored. A tap on a notification goes through MainActivity, which routes to login or straight to
 * the container depending on whether a user is signed in.
 */
package com.caltavik.smeco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.notifiui.util.TokenUtil;
import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.activity.MainActivity;
import com.caltavik.smeco.activity.MainContainerActivity;
import com.caltavik.smeco.model.LoginPath;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubs.StitchServer;

/** Push notifications: messages from Firebase become alerts, and new device tokens check the device in. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends SmecoTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageBecomesAnAlertWhoseTapOpensTheAlertsHistory() throws Exception {
        List<String> broadcasts = new ArrayList<>();
        // Local broadcasts with the notification_event action carry the text in a message extra.
        // The receiver records them in arrival order.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getStringExtra("message"));
            }
        }, new IntentFilter(app.getString(R.string.notification_event)));

        // Hands the service a receive intent of the kind Firebase delivers for a data message,
        // with the JSON in the payload extra.
        messagingService().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000")
                .putExtra("payload", "{\"message\":\"Power has been restored at 12 Main St.\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Power has been restored at 12 Main St."), broadcasts);
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // The alerts channel must exist under the display name Alerts, and the notification must
        // be posted to it.
        assertEquals("Alerts", notifications.getNotificationChannel("alerts").getName().toString());
        Notification alert = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("alerts", alert.getChannelId());
        assertEquals(app.getString(R.string.app_name), shadowOf(alert).getContentTitle().toString());
        assertEquals("Power has been restored at 12 Main St.", shadowOf(alert).getContentText().toString());

        // Sending the content intent starts MainActivity. With nobody signed in, it forwards to
        // login with the alerts-history path in the LoginActivityPath extra.
        alert.contentIntent.send();
        Intent tapped = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
        Intent next = shadowOf(Robolectric.buildActivity(MainActivity.class, new Intent(tapped)).setup().get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginPath.ALERTS_HISTORY, next.getSerializableExtra("LoginActivityPath"));

        signIn(LoginPath.ALERTS_HISTORY, USER, PASSWORD);
        // After sign-in, the same tapped intent goes straight to the container, with the path in
        // MainContainerPath.
        next = shadowOf(Robolectric.buildActivity(MainActivity.class, new Intent(tapped)).setup().get()).getNextStartedActivity();
        assertEquals(MainContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(LoginPath.ALERTS_HISTORY, next.getSerializableExtra("MainContainerPath"));

        // A message without a payload makes an empty alert.
        messagingService().handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "000000000000"));
        shadowOf(Looper.getMainLooper()).idle();
        // With no payload, the broadcast message is an empty string rather than null, so the list
        // holds two entries.
        assertEquals(List.of("Power has been restored at 12 Main St.", ""), broadcasts);
    }

    @Test
    public void aNewTokenChecksTheDeviceInWithThePreviousTokensAndIsStored() throws Exception {
        firebaseHoldsToken("device-token-1");
        FirebaseMessagingService service = messagingService();
        // A failed fetch (no token) checks nothing in.
        ((DeviceTokenHandler) service).onTokenReceived(null);
        // Firebase hands over a new token; the service asks Firebase for the token again and
        // checks in with the one Firebase gives.
        service.handleIntent(new Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "device-token-1"));
        // Check-ins go out off the main thread, so the test waits on the server's recorded count.
        waitFor(() -> StitchServer.checkIns().size() == 1);

        ((DeviceTokenHandler) service).onTokenReceived("device-token-2");
        waitFor(() -> StitchServer.checkIns().size() == 2);
        // The server keys each check-in by the new token, with the earlier tokens sent alongside.
        // The first token had none; the second carries the first.
        assertEquals(Map.of("device-token-1", List.of(), "device-token-2", List.of("device-token-1")), StitchServer.checkIns());
        assertEquals(Set.of("device-token-1", "device-token-2"), new TokenUtil(app).getPreviousDeviceTokens());
    }

    /** The one service the manifest registers for Firebase's messaging events. */
    private FirebaseMessagingService messagingService() throws ClassNotFoundException {
        // Restricting the query to this package finds only the app's own services, and exactly one
        // must handle the event.
        List<ResolveInfo> services = app.getPackageManager().queryIntentServices(
                new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0);
        assertEquals(1, services.size());
        Class<? extends FirebaseMessagingService> service = Class.forName(services.get(0).serviceInfo.name)
                .asSubclass(FirebaseMessagingService.class);
        // create runs the service's onCreate, so it is ready for handleIntent.
        return Robolectric.buildService(service).create().get();
    }
}
