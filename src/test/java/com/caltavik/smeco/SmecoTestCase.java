package com.caltavik.smeco;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.caltavik.newsclientandroid.NewsServiceBus;
import com.caltavik.newsclientandroid.manager.NewsServiceManager;
import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.util.DeviceTokenHandler;
import com.caltavik.smeco.activity.LoginActivity;
import com.caltavik.smeco.fragment.AccountDashBoardFragment;
import com.caltavik.smeco.analytics.AnalyticsManager;
import com.caltavik.smeco.model.LoginPath;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.service.NotifiConfigServiceManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.utils.LoginManagerWrapper;
import com.caltavik.smeco.views.FormEditText;
import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.dto.EnergyAccount;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.StitchServer;
import stubs.StubServers;

/**
 * Base of the app's tests: the stand-in servers run and start from their seed data, and the
 * process-wide singletons of the previous test (which hold its application) are dropped.
 */
public abstract class SmecoTestCase {
    /** A user of the Stitch stand-in's seed data with the accounts 1000000001 and 1000000002. */
    protected static final String USER = "jsmith";
    protected static final String PASSWORD = "Sunny-Day-42";

    @Before
    public void startStandIns() throws Exception {
        StubServers.start();
        StitchServer.reset();
    }

    @After
    public void dropSingletons() throws Exception {
        Class<?>[] owners = {UserManager.class, StitchManager.class, ConfigManager.class, NotifiConfigServiceManager.class,
                AnalyticsManager.class, NewsServiceManager.class, NewsServiceBus.class, StitchServiceBus.class,
                IfactorNotifi.class, LoginManagerWrapper.class};
        String[] fields = {"userManager", "instance", "instance", "instance", "instance", "instance", "instance", "instance",
                "notifiBus", "loginManager"};
        for (int i = 0; i < owners.length; i++) {
            Field field = owners[i].getDeclaredField(fields[i]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // Firebase keeps its app and its token store in static fields too
        FirebaseApp.clearInstancesForTest();
        Method clearStore = FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clearStore.setAccessible(true);
        clearStore.invoke(null);
    }

    /** Runs the main looper until the condition holds; the stand-ins answer on other threads. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static void type(FormEditText field, String text) {
        field.getEditText().setText(text);
    }

    /** Signs in through the sign-in screen, as a user does, and returns the screen it opens next. */
    protected static Intent signIn(LoginPath path, String user, String password) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                IntentFactory.makeLoginIntent(RuntimeEnvironment.getApplication(), path)).setup().get();
        type(login.findViewById(R.id.login_username), user);
        type(login.findViewById(R.id.login_password), password);
        login.findViewById(R.id.login_sign_in_btn).performClick();
        waitFor(login::isFinishing);
        return shadowOf(login).getNextStartedActivity();
    }

    /** The message of the dialog shown last while it shows, else null (the progress dialog has none). */
    protected static String dialogMessage() {
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog != null && dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
        return message != null && message.length() > 0 ? message.getText().toString() : null;
    }

    /** Taps a button (DialogInterface.BUTTON_...) of the dialog shown last. */
    protected static void tapDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The customer account numbers of the accounts, in order. */
    protected static List<String> accountNumbers(List<EnergyAccount> accounts) {
        List<String> numbers = new ArrayList<>();
        for (EnergyAccount account : accounts) {
            numbers.add(account.getAccountSummary().getCustomerAccount());
        }
        return numbers;
    }

    /**
     * The registration token Firebase keeps from an earlier start with a network, which it hands
     * out again without one; here it is the token jsmith's phone registered with on account 1000000001.
     * Firebase's own test hooks first drop its app and token store of earlier tests.
     */
    protected static void firebaseHoldsToken(String token) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        Method clearStore = FirebaseMessaging.class.getDeclaredMethod("clearStoreForTest");
        clearStore.setAccessible(true);
        clearStore.invoke(null);
        new File(app.getNoBackupFilesDir(), "com.google.android.gms.appid-no-backup").createNewFile();
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
                .putString("|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*", new JSONObject()
                        .put("token", token).put("appVersion", "226").put("timestamp", System.currentTimeMillis()).toString())
                .commit();
        FirebaseApp.initializeApp(app);
    }

    /**
     * Hands the app a device token where Firebase's answer arrives (DeviceTokenHandler), as a later
     * answer would. Firebase runs offline here and fails every token request, so call it once the
     * screen shows that its own request has had its failure (a null token).
     */
    protected static void deliverToken(DeviceTokenHandler handler, String token) {
        handler.onTokenReceived(token);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps the account at the position on the account list the activity shows. A dashboard asks
     * Firebase for this device's token, which Firebase holds here (device-token-1), and then the
     * server for the account's enrollments; this returns once both have come back.
     */
    protected static void tapAccount(FragmentActivity activity, int position) throws Exception {
        firebaseHoldsToken("device-token-1");
        ListView list = activity.findViewById(R.id.account_selection_list_view);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (screen instanceof AccountDashBoardFragment) {
            waitFor(() -> ReflectionHelpers.getField(screen, "deviceToken") != null
                    && !((AccountDashBoardFragment) screen).getProgressDialog().isShowing());
        }
    }

    /**
     * The stand-ins run before the first application of the JVM starts, as the servers do for an
     * app: SmecoApp fetches the notification configuration as it starts.
     */
    @BeforeClass
    public static void startStandInsBeforeTheApp() throws Exception {
        StubServers.start();
    }
}
