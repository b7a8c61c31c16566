package com.jalvibex.library.resourcestore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The library's flags and values kept across runs of the app.
 */
public class PreferenceStore {
    private static final String DEVICE_ID = "deviceId";
    private static final String CRASHED = "crashed";
    private static final String LAUNCH_CRASH = "launchCrash";
    private static final String KILLED = "killed";
    private static final String BACKGROUND_TIME = "backgroundTime";
    private static final String STOPPED = "stopped";
    private static final String STOP_FLAG = "stopFlag";
    private static final String VIDEO_ENABLED = "videoEnabled";

    private final SharedPreferences prefs;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("jalvibex", Context.MODE_PRIVATE);
    }

    /**
     * Made once per install and kept by clean().
     */
    public synchronized String getDeviceId() {
        String id = prefs.getString(DEVICE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(DEVICE_ID, id).apply();
        }
        return id;
    }

    /**
     * Everything but the device id.
     */
    public synchronized void clean() {
        String id = getDeviceId();
        prefs.edit().clear().putString(DEVICE_ID, id).apply();
    }

    public String getVersion() {
        return prefs.getString("version", null);
    }

    public void setVersion(String version) {
        prefs.edit().putString("version", version).apply();
    }

    public void setSessionCount(int count) {
        prefs.edit().putInt("sessionCount", count).apply();
    }

    public void setSessionId(String sessionId) {
        prefs.edit().putString("sessionId", sessionId).apply();
    }

    public int getCounter() {
        return prefs.getInt("counter", 0);
    }

    public void setCounter(int counter) {
        prefs.edit().putInt("counter", counter).apply();
    }

    public void setCrashTime(long time) {
        prefs.edit().putLong("crashTime", time).apply();
    }

    public boolean isCrashed() {
        return prefs.getBoolean(CRASHED, false);
    }

    /**
     * Written at once: the process is about to end.
     */
    public void markCrashed(boolean crashed) {
        prefs.edit().putBoolean(CRASHED, crashed).commit();
    }

    public boolean isLaunchCrash() {
        return prefs.getBoolean(LAUNCH_CRASH, false);
    }

    public void markLaunchCrash(boolean launchCrash) {
        prefs.edit().putBoolean(LAUNCH_CRASH, launchCrash).commit();
    }

    /**
     * The process ended while one of the library's screens was open.
     */
    public boolean isKilled() {
        return prefs.getBoolean(KILLED, false);
    }

    public void markKilled() {
        prefs.edit().putBoolean(KILLED, true).apply();
    }

    public void clearKilled() {
        prefs.edit().remove(KILLED).apply();
    }

    /**
     * Set by stop(): the next launch restarts capture.
     */
    public boolean isRelaunchRequired() {
        return prefs.getBoolean(STOP_FLAG, false);
    }

    public Long getBackgroundTime() {
        return prefs.contains(BACKGROUND_TIME) ? prefs.getLong(BACKGROUND_TIME, 0L) : null;
    }

    public void setBackgroundTime(long time) {
        prefs.edit().putLong(BACKGROUND_TIME, time).apply();
    }

    public void clearBackgroundTime() {
        prefs.edit().remove(BACKGROUND_TIME).apply();
    }

    public boolean readServiceMode(boolean defaultValue) {
        return prefs.getBoolean("serviceMode", defaultValue);
    }

    public void setServiceMode(boolean serviceMode) {
        prefs.edit().putBoolean("serviceMode", serviceMode).apply();
    }

    public boolean isStopped() {
        return prefs.getBoolean(STOPPED, false);
    }

    public void setStopped(boolean stopped) {
        prefs.edit().putBoolean(STOPPED, stopped).apply();
    }

    public void setStopFlag(boolean stop) {
        prefs.edit().putBoolean(STOP_FLAG, stop).apply();
    }

    public boolean isVideoEnabled() {
        return prefs.getBoolean(VIDEO_ENABLED, true);
    }

    public void setVideoEnabled(boolean enabled) {
        prefs.edit().putBoolean(VIDEO_ENABLED, enabled).apply();
    }

    /**
     * Forgets the user's answer to the screen capture request and puts video back to enabled.
     */
    public void resetVideoPermission(boolean enabled) {
        setVideoEnabled(enabled);
    }

    public String getEmail() {
        return prefs.getString("email", null);
    }

    public void setEmail(String email) {
        prefs.edit().putString("email", email).apply();
    }

    public String getFeedbackEmail() {
        return prefs.getString("feedbackEmail", null);
    }

    public void setFeedbackEmail(String email) {
        prefs.edit().putString("feedbackEmail", email).apply();
    }

    public boolean hasAnsweredEmailRequest() {
        return prefs.getBoolean("emailRequestAnswered", false);
    }

    public void setEmailRequestAnswered(boolean answered) {
        prefs.edit().putBoolean("emailRequestAnswered", answered).apply();
    }

    /**
     * The install that wrote these preferences; another value means they came from a backup.
     */
    public String getInstallId() {
        return prefs.getString("installId", null);
    }

    public void setInstallId(String installId) {
        prefs.edit().putString("installId", installId).apply();
    }
}
