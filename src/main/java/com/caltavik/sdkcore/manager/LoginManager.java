package com.caltavik.sdkcore.manager;

import android.os.SystemClock;

/**
 * Keeps a login alive while the user is active: login starts the inactivity timer, resetTimer
 * starts it again, logout stops it. A session that saw no resetTimer for longer than the
 * inactivity threshold has expired.
 */
public class LoginManager {

    private final long thresholdMillis;
    private boolean loggedIn;
    private long lastActivity;

    public LoginManager(Integer inactivityThresholdInMinutes) {
        thresholdMillis = inactivityThresholdInMinutes * 60_000L;
    }

    public void login() {
        loggedIn = true;
        lastActivity = SystemClock.elapsedRealtime();
    }

    /**
     * Counts as activity. An expired session stays expired; only login starts a new one.
     */
    public void resetTimer() {
        if (!isExpired()) {
            lastActivity = SystemClock.elapsedRealtime();
        }
    }

    public boolean isExpired() {
        return loggedIn && SystemClock.elapsedRealtime() - lastActivity > thresholdMillis;
    }

    public void logout() {
        loggedIn = false;
    }
}
