package com.caltavik.smeco;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.caltavik.notifiui.IfactorNotifi;
import com.caltavik.notifiui.StitchApplication;
import com.caltavik.smeco.analytics.AnalyticsManager;
import com.caltavik.smeco.dto.callback.NotifiConfigurationCallback;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.NotifiConfigServiceManager;
import com.caltavik.smeco.service.NotificationRegistrationManager;
import com.caltavik.smeco.service.StitchManager;
import com.caltavik.smeco.utils.IntentFactory;
import com.caltavik.smeco.utils.LoginManagerWrapper;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.List;

/**
 * The application: holds the app context for the singletons, starts analytics, the notification
 * channel and the notification configuration, and signs the user out when the server refuses the
 * session.
 */
public class SmecoApp extends Application implements StitchApplication {
    /** The brand sent with the sign-in request. */
    private static final String ORG_ID = "SMECO";
    /** Path of the notification configuration under notifi_config_base_url. */
    private static final String NOTIFI_CONFIG_PATH = "android";

    private static SmecoApp context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        FirebaseApp.initializeApp(this);
        AnalyticsManager.getInstance(this).startSession();
        IfactorNotifi.getInstance().setAnalyticsWrapper(AnalyticsManager.getInstance(this));
        NotificationRegistrationManager.createChannel(this);
        // Nothing is hidden until the configuration arrives (the fetch may fail).
        IfactorNotifi.getInstance().setHiddenProgramsForChannel(new HashMap<String, List<String>>());
        NotifiConfigServiceManager.getInstance(this).getService()
                .getConfiguration(NOTIFI_CONFIG_PATH, new NotifiConfigurationCallback());
        // The session token lives in memory; a signed-in user starting the app again gets it back.
        if (UserManager.getInstance().isUserLoggedIn()) {
            StitchManager.getInstance(this).setToken(UserManager.getInstance().getUserAuthToken());
        }
    }

    public static Context getContext() {
        return context;
    }

    public static String getOrgId() {
        return ORG_ID;
    }

    public boolean isRelease() {
        return getResources().getBoolean(R.bool.is_release);
    }

    /** Release builds use the production configuration, all others the test one. */
    public boolean isProduction() {
        return isRelease();
    }

    /**
     * A refused session signs the user out, as the drawer's log out does, and shows home.
     */
    public void userUnauthorized() {
        if (UserManager.getInstance().isUserLoggedIn()) {
            LoginManagerWrapper.getInstance().logout();
            UserManager.getInstance().setUserLoggedIn(false);
            startActivity(IntentFactory.makeHomeIntent(this, false).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public StitchServiceManager getNotifiStitchManager() {
        return StitchManager.getInstance(this);
    }
}
