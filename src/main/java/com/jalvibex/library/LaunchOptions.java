package com.jalvibex.library;

import com.jalvibex.library.data.InternalVideoMode;

import java.util.HashMap;

/**
 * Typed launch options; toMap gives the keys launch reads.
 */
public class LaunchOptions {
    public static final String SERVER_URL = "ServerUrl";

    private final HashMap<String, Object> options;

    public LaunchOptions() {
        this(null);
    }

    private LaunchOptions(HashMap<String, Object> options) {
        this.options = options == null ? new HashMap<>() : new HashMap<>(options);
    }

    static LaunchOptions fromMap(HashMap<String, Object> options) {
        return new LaunchOptions(options);
    }

    /**
     * Base address of the library's server, such as http://localhost:8080/jalvibex/.
     */
    public LaunchOptions setServerUrl(String url) {
        options.put(SERVER_URL, url);
        return this;
    }

    public LaunchOptions setServiceMode(boolean serviceMode) {
        options.put("ServiceMode", serviceMode);
        return this;
    }

    public LaunchOptions setDetectAppLaunchCrash(boolean detect) {
        options.put("DetectAppLaunchCrash", detect);
        return this;
    }

    public LaunchOptions setDetectAppExit(boolean detect) {
        options.put("DetectAppExit", detect);
        return this;
    }

    public LaunchOptions setAllowChildProcessRun(boolean allow) {
        options.put("allowChildProcessRun", allow);
        return this;
    }

    /**
     * Keeps the user's refusal of screen capture, so it is not asked again.
     */
    public LaunchOptions setVideoChoiceRemembered(boolean remembered) {
        options.put("RememberVideoChoice", remembered);
        return this;
    }

    /**
     * How the screen is recorded: V1 draws the app's windows (the default), V2 records the screen
     * through media projection once the user consents, V3 copies the app's windows with PixelCopy.
     */
    public LaunchOptions setVideoMode(InternalVideoMode mode) {
        options.put("VideoMode", mode.name());
        return this;
    }

    InternalVideoMode getVideoMode() {
        Object mode = options.get("VideoMode");
        try {
            return mode == null ? InternalVideoMode.V1 : InternalVideoMode.valueOf(mode.toString());
        } catch (IllegalArgumentException e) {
            return InternalVideoMode.V1;
        }
    }

    public boolean isVideoChoiceRemembered() {
        return JalvibexCore.getBoolean(options, "RememberVideoChoice", Boolean.FALSE);
    }

    String getServerUrl() {
        Object url = options.get(SERVER_URL);
        return url == null ? null : url.toString();
    }

    public HashMap<String, Object> toMap() {
        return new HashMap<>(options);
    }
}
