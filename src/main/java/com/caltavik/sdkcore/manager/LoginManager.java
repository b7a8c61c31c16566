package com.caltavik.sdkcore.manager;

import android.os.SystemClock;

/**
 * Keeps a login alive while the user is active: a session that sees no resetTimer for longer than
 * the inactivity threshold has expired and counts as logged out.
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
        if (isLoggedIn()) {
            lastActivity = SystemClock.elapsedRealtime();
        }
    }

    public void logout() {
        loggedIn = false;
    }

    public boolean isLoggedIn() {
        if (loggedIn && SystemClock.elapsedRealtime() - lastActivity > thresholdMillis) {
            loggedIn = false;
        }
        return loggedIn;
    }
}
