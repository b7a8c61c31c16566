package com.caltavik.smeco.base;

import androidx.appcompat.app.AppCompatActivity;

import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.analytics.AnalyticsManager;
import com.caltavik.smeco.model.UserManager;
import com.caltavik.smeco.service.ConfigManager;
import com.caltavik.smeco.utils.LoginManagerWrapper;

/**
 * All activities have access to these methods.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the fragments' resume counts as activity: a session left idle past the
        // threshold is signed out as a refused one is. The stored stamp of the last activity also
        // counts, as it outlives a process restart, which starts a new LoginManager.
        UserManager user = UserManager.getInstance();
        long thresholdMillis = ConfigManager.getInstance((SmecoApp) getApplication()).getConfig()
                .getInactivityThresholdInMinutes() * 60_000L;
        boolean storedStampTooOld = System.currentTimeMillis() - Long.parseLong(user.getLoggedInTime()) > thresholdMillis;
        if (user.isUserLoggedIn() && (LoginManagerWrapper.getInstance().isExpired() || storedStampTooOld)) {
            ((SmecoApp) getApplication()).userUnauthorized();
        }
    }

    public void logAnalyticsEvent(String eventName) {
        AnalyticsManager.getInstance(this).logEvent(eventName);
    }
}
