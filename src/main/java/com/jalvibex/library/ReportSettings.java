/*
 * Reads typed settings out of a JSON object, with each getter looking up one key through an opt
 * call so that an absent key gives that getter's own default instead of throwing. The object is
 * kept as given rather than copied, so later changes to it show through every getter. A null
 * object becomes an empty one, for which every getter answers its default.
 */
package com.jalvibex.library;

import com.jalvibex.library.contracts.types.FrameRate;
import com.jalvibex.library.contracts.types.IssueSeverity;

import org.json.JSONObject;

/**
 * The remote settings the server sends with a session; a missing key keeps its default.
 */
public class ReportSettings {
    private final JSONObject json;

    public ReportSettings(JSONObject json) {
        // Null is swapped for an empty object so the getters need no null checks.
        this.json = json == null ? new JSONObject() : json;
    }

    public IssueSeverity getDefaultSeverity() {
        try {
            // optString yields the name Medium when the key is absent; valueOf matches enum names
            // exactly and is case-sensitive, so a string such as "medium" throws and lands on
            // Medium below.
            return IssueSeverity.valueOf(json.optString("defaultSeverity", IssueSeverity.Medium.name()));
        } catch (IllegalArgumentException e) {
            return IssueSeverity.Medium;
        }
    }

    public boolean isShowOnActivity() {
        return json.optBoolean("showOnActivity", true);
    }

    public boolean isVideoEnabled() {
        return json.optBoolean("videoEnabled", true);
    }

    public boolean isScreenshotEnabled() {
        return json.optBoolean("screenshotEnabled", true);
    }

    public boolean isHighQuality() {
        return json.optBoolean("highQuality", false);
    }

    public boolean isShakeEnabled() {
        return json.optBoolean("shakeEnabled", true);
    }

    /**
     * Acceleration, in g, that counts as a shake.
     */
    public float getShakeSensitivity() {
        // Read as a double and narrowed to float; an absent key means 2.7 g.
        return (float) json.optDouble("shakeSensitivity", 2.7);
    }

    /**
     * Milliseconds to wait after a system screenshot before the report opens.
     */
    public long getScreenshotDelay() {
        return json.optLong("screenshotDelay", 1000L);
    }

    public boolean isCrashReportingEnabled() {
        return json.optBoolean("crashReportingEnabled", true);
    }

    public boolean isNativeCrashesEnabled() {
        return json.optBoolean("nativeCrashesEnabled", false);
    }

    public boolean isLifecycleTrackingEnabled() {
        return json.optBoolean("lifecycleTrackingEnabled", true);
    }

    public boolean isNetworkLoggingEnabled() {
        return json.optBoolean("networkLoggingEnabled", true);
    }

    public boolean isSummaryRequired() {
        return json.optBoolean("summaryRequired", false);
    }

    public boolean isDescriptionRequired() {
        return json.optBoolean("descriptionRequired", false);
    }

    public boolean isEmailRequired() {
        return json.optBoolean("emailRequired", false);
    }

    public boolean isEmailEnabled() {
        return json.optBoolean("emailEnabled", true);
    }

    public boolean isLabelsEnabled() {
        return json.optBoolean("labelsEnabled", true);
    }

    public boolean isLabelsRequired() {
        return json.optBoolean("labelsRequired", false);
    }

    /**
     * Seconds in background after which capture restarts from scratch.
     */
    public int getRestartTimeout() {
        return json.optInt("restartTimeout", 300);
    }

    public long getFragmentDurationSeconds() {
        return json.optLong("fragmentDuration", 10L);
    }

    public FrameRate getFrameRate() {
        // A null from fromIntValue, for a number it does not map to a rate, falls back to Medium
        // as well.
        FrameRate rate = FrameRate.fromIntValue(json.optInt("frameRate", FrameRate.Medium.getIntValue()));
        return rate == null ? FrameRate.Medium : rate;
    }

    /**
     * Video size against the screen, at most 1.
     */
    public float getScaleFactor() {
        // Values above 1 are clamped, so 2.0 gives 1.0, while values at or below 1, zero and
        // negatives included, pass through unchanged; an absent key means half the screen size.
        return (float) Math.min(1.0, json.optDouble("videoScale", 0.5));
    }

    public boolean isThrottlingEnabled() {
        return json.optBoolean("throttlingEnabled", true);
    }
}
