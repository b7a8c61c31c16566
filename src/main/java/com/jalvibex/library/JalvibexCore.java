/*
 * Holds the library's process-wide state in one lazily created singleton. That state covers stores
 * under the app's files directory, the server session and its settings, pause, background and
 * recording flags, user email and attributes, and shared executors and helpers. attach has to run
 * before the store getters return non-null values. setupSession calls attach, resets the session
 * flags and builds the device info. When a server URL resolves, it then posts the token and device
 * info to the session endpoint and reads validity, session id, version limits and settings from
 * the answer. Session and state fields are volatile and read without locks, while lazily built
 * parts are created under the instance lock.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

import com.jalvibex.library.crashes.CrashManager;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.screencapture.DisplayCaptureManager;
import com.jalvibex.library.serverapi.data.network.NetworkStatus;
import com.jalvibex.library.util.DeviceInfoProvider;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The library's core: the session with its server and the settings it sent, the recording state,
 * the user's data, and the stores and parts every job shares.
 */
public final class JalvibexCore {
    private static final String LOG_TAG = "JalvibexCore";
    /**
     * SDK_VERSION is sent as sdkVersion in the device info and checked against the server's
     * minSdkVersion.
     */
    static final String SDK_VERSION = "6.0.0";

    /**
     * Volatile, so the double-checked creation in get publishes a fully constructed core to other
     * threads.
     */
    private static volatile JalvibexCore instance;

    private final EventSink eventSink = new EventSink();
    private final EventSerializer eventSerializer = new EventSerializer();
    private final SecureRects secureRects = new SecureRects();
    private final ViewHierarchy hierarchy = new ViewHierarchy();
    private final StateNotifier stateNotifier = new StateNotifier();
    private final NotificationProvider notificationProvider = new NotificationProvider();
    private final PrivacyRegionProvider privacyRegionProvider = new PrivacyRegionProvider();
    private final FeedbackModel feedbackModel = new FeedbackModel();
    private final CaptureRequest captureRequest = new CaptureRequest();
    /**
     * ConcurrentHashMap rejects null keys and values. That is why setAttribute turns a null value
     * into a removal and both accessors screen out null names.
     */
    private final ConcurrentHashMap<String, Object> attributes = new ConcurrentHashMap<>();

    /**
     * Set only by attach and null until then, so getNetworkStatus answers Unknown and
     * initVideoState skips the disk check.
     */
    private Context context;
    /**
     * preferences, storage, dataStore, fragmentStore and display are all null until attach runs,
     * so their getters can return null.
     */
    private PreferenceStore preferences;
    private ReportStorage storage;
    private DataStore dataStore;
    private VideoFragmentStore fragmentStore;
    private PersistentCompositeVideoInfo display;
    private CrashManager crashManager;
    private ExecutorService executor;
    private ScheduledExecutorService scheduledExecutor;
    /**
     * Cached by getConfig and rebuilt whenever the data store's counter no longer matches its
     * generation.
     */
    private GenerationConfig config;

    private volatile String token;
    private volatile String buildUuid;
    private volatile String sessionId;
    private volatile String serverUrl;
    private volatile boolean tokenInvalid;
    private volatile boolean versionTooOld;
    private volatile boolean sdkUnsupported;
    private volatile ReportSettings settings;
    private volatile JalvibexAppearance appearance = new JalvibexAppearance();
    private volatile LaunchOptions launchOptions = new LaunchOptions();
    /**
     * Replaced on each setupSession, which adds sessionId after a valid answer; getDeviceInfo
     * hands out copies.
     */
    private volatile HashMap<String, Object> deviceInfo = new HashMap<>();

    private volatile boolean paused;
    private volatile boolean inBackground;
    private volatile boolean recordingStarted;
    private volatile boolean videoEnabled = true;
    private volatile boolean nativeSupport;
    private volatile NoVideoReason noVideoReason = NoVideoReason.Unknown;
    private volatile DiskMemoryLevel diskMemoryLevel = DiskMemoryLevel.Normal;
    private volatile long lastVideoTime;
    private volatile Long firstFrameTimestamp;
    private volatile boolean fragmentFailed;
    private volatile HashMap eventsState;
    private volatile String email;

    private SensorsComponent sensors;
    private ScreenOverlay overlay;
    private ListenerRegistry listenerRegistry;

    private JalvibexCore() {
    }

    /**
     * Double-checked locking. The outer read skips the lock once the core exists, and the inner
     * check stops two threads that both saw null from making two cores.
     */
    public static JalvibexCore get() {
        if (instance == null) {
            synchronized (JalvibexCore.class) {
                if (instance == null) {
                    instance = new JalvibexCore();
                }
            }
        }
        return instance;
    }

    /**
     * A missing or null option gives the default; a value that is no Boolean counts by its text.
     */
    public static boolean getBoolean(HashMap options, String key, Boolean defaultValue) {
        // Worked examples: the String "TRUE" parses to true, since parseBoolean ignores case. An
        // Integer 1 becomes "1" and so false. A missing key with a null default is false.
        Object value = options == null ? null : options.get(key);
        if (value == null) {
            return defaultValue != null && defaultValue;
        }
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(value.toString());
    }

    //region Session

    /**
     * Opens the stores in the application's files, once per application.
     */
    synchronized void attach(Context appContext) {
        // The application context is preferred, so the stored context is the application's rather
        // than a passed Activity. A context without one is used as given.
        Context app = appContext == null || appContext.getApplicationContext() == null ? appContext : appContext.getApplicationContext();
        // A repeat call with the same application, or a null one, leaves the existing stores
        // untouched.
        if (app == null || app == context) {
            return;
        }
        context = app;
        // Every store lives under files/jalvibex: reports, blacklist.json, video and
        // videoinfo.json.
        File root = new File(context.getFilesDir(), "jalvibex");
        preferences = new PreferenceStore(context);
        storage = new ReportStorage(new File(root, "reports"), new File(root, "blacklist.json"), preferences);
        dataStore = new DataStore(root, preferences);
        fragmentStore = new VideoFragmentStore(new File(root, "video"));
        display = new PersistentCompositeVideoInfo(new File(root, "videoinfo.json"));
        // The email is reloaded from preferences each time a new context attaches, replacing any
        // value set before.
        email = preferences.getEmail();
    }

    /**
     * Starts a session with the library's server, which answers whether the token is valid and
     * with the settings. Without a server address, or when it can't be reached, the library goes on
     * with the default settings.
     */
    public void setupSession(Application app, HashMap<String, Object> options, String token) {
        // attach comes first because buildDeviceInfo below reads preferences and context, which
        // attach sets.
        attach(app);
        this.token = token;
        launchOptions = LaunchOptions.fromMap(options);
        // Flags and settings return to their defaults before any network call. A skipped or failed
        // call therefore leaves default ReportSettings, video enabled and no session id.
        tokenInvalid = false;
        versionTooOld = false;
        sdkUnsupported = false;
        videoEnabled = true;
        sessionId = null;
        settings = new ReportSettings(null);
        deviceInfo = buildDeviceInfo();
        // A null URL returns right after the warning, and the defaults above stay in effect.
        serverUrl = ServerApi.resolveBaseUrl(context, launchOptions);

        if (serverUrl == null) {
            Logger.warn(LOG_TAG, "No server address: set the ServerUrl launch option or the " + ServerApi.SERVER_URL_META_DATA + " meta-data");
            return;
        }

        JSONObject request = new JSONObject();
        try {
            request.put("token", token);
            for (String key : deviceInfo.keySet()) {
                request.put(key, deviceInfo.get(key));
            }
            // No separator is inserted, so a base ending in "/v1/" yields "/v1/session" while
            // "/v1" yields "/v1session".
            final String url = serverUrl + "session";
            // Any exception from this call, or from reading the answer, lands in the catch below,
            // which only logs, so the defaults set above remain.
            JSONObject answer = ServerApi.callOffMainThread(() -> ServerApi.post(url, request));

            // A missing valid key counts as invalid. On an invalid token the session id stays null
            // and the settings stay default.
            tokenInvalid = !answer.optBoolean("valid", false);
            if (tokenInvalid) {
                return;
            }

            sessionId = answer.optString("sessionId", null);
            deviceInfo.put("sessionId", sessionId);
            String minSdkVersion = answer.optString("minSdkVersion", null);
            // Set only when the server names a minimum and VersionUtils.isAtLeast reports this SDK
            // below it; no minimum means not too old.
            versionTooOld = minSdkVersion != null && !VersionUtils.isAtLeast(SDK_VERSION, minSdkVersion);
            // A missing sdkSupported key means supported.
            sdkUnsupported = !answer.optBoolean("sdkSupported", true);
            // optJSONObject gives null for a missing settings object, which is the same input used
            // for the defaults above.
            settings = new ReportSettings(answer.optJSONObject("settings"));
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to start a session with " + serverUrl + "; default settings are used", e);
        }
    }

    private HashMap<String, Object> buildDeviceInfo() {
        HashMap<String, Object> info = new HashMap<>();
        info.put("deviceId", preferences.getDeviceId());
        info.put("model", Build.MODEL);
        info.put("manufacturer", Build.MANUFACTURER);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkVersion", SDK_VERSION);
        info.put("appPackage", context.getPackageName());
        // A failed package lookup drops only appVersion; the other facts are still sent.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("appVersion", packageInfo.versionName);
        } catch (Exception ignored) {
        }
        return info;
    }

    public boolean isTokenInvalid() {
        return tokenInvalid;
    }

    public boolean isVersionTooOld() {
        return versionTooOld;
    }

    public boolean isSdkUnsupported() {
        return sdkUnsupported;
    }

    /**
     * Ends the session; the settings go, so nothing runs on them until the next launch.
     */
    public void reset() {
        // Clears only the session identity and settings; the paused flag, the token flags and user
        // data stay. With settings null, getRestartTimeout falls back to 300, getVideoMode gives
        // None and isScreenshotEnabled gives false, while getConfig builds from default
        // ReportSettings.
        token = null;
        sessionId = null;
        settings = null;
        serverUrl = null;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBuildUuid() {
        return buildUuid;
    }

    public void setBuildUuid(String buildUuid) {
        this.buildUuid = buildUuid;
    }

    /**
     * The build the reports belong to: the build UUID, or the app token without one.
     */
    public String getUuid() {
        return buildUuid != null ? buildUuid : token;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setLaunchOptions(LaunchOptions options) {
        // A null argument keeps the current options, so this never sets launchOptions to null.
        if (options != null) {
            launchOptions = options;
        }
    }

    public LaunchOptions getOptions() {
        return launchOptions;
    }

    public boolean getBooleanOption(String key, Boolean defaultValue) {
        // Reads through LaunchOptions.toMap, so values follow getBoolean's parsing rules.
        return getBoolean(launchOptions.toMap(), key, defaultValue);
    }

    /**
     * A wrapper (such as a game engine plugin) names itself in the "wrapper_info" launch option.
     */
    public boolean hasDebugTag(String tag) {
        Object info = launchOptions.toMap().get("wrapper_info");
        // Needs a HashMap whose type entry equals the tag ignoring case: type "Engine" matches tag
        // "engine". A missing type becomes the string "null" through String.valueOf.
        return info instanceof HashMap && tag.equalsIgnoreCase(String.valueOf(((HashMap) info).get("type")));
    }

    public String getStateDescription() {
        return "token=" + (token != null) + ", session=" + sessionId + ", paused=" + paused + ", background=" + inBackground
                + ", recording=" + recordingStarted + ", noVideoReason=" + noVideoReason + ", native=" + nativeSupport;
    }

    public void setNativeSupport(boolean loaded, boolean videoSupported) {
        // Native support counts only when the library loaded and video is supported.
        nativeSupport = loaded && videoSupported;
    }

    /**
     * The encryption session id handed to each new request; null while reports are not encrypted,
     * which is the case for every session of this library.
     */
    public String getAppInfo() {
        return null;
    }

    /**
     * Device, app and session facts every report carries.
     */
    public HashMap<String, Object> getDeviceInfo() {
        // Returns a copy, so callers cannot alter the map a session builds.
        return new HashMap<>(deviceInfo);
    }

    //endregion

    //region Settings

    public ReportSettings getSettings() {
        return settings;
    }

    public JalvibexAppearance getAppearance() {
        return appearance;
    }

    public int getRestartTimeout() {
        return settings == null ? 300 : settings.getRestartTimeout();
    }

    public InternalVideoMode getVideoMode() {
        // The launch options decide the mode only when video is on locally and the server settings
        // enable it. With any of those off, or no settings, the mode is None.
        return videoEnabled && settings != null && settings.isVideoEnabled() ? launchOptions.getVideoMode() : InternalVideoMode.None;
    }

    public boolean isScreenshotEnabled() {
        return settings != null && settings.isScreenshotEnabled();
    }

    /**
     * The settings of the current generation, made anew when the data store starts another one.
     */
    public synchronized GenerationConfig getConfig() {
        // Without a data store the generation is 0. A cached config whose generation differs from
        // the counter is replaced and stamped with the current time. For example, counter 3 with a
        // cached generation 2 builds a new config, while later calls at counter 3 reuse it.
        int generation = dataStore == null ? 0 : dataStore.getCounter();
        if (config == null || config.getGeneration() != generation) {
            // Null settings, as after reset, are replaced by defaults for this config only; the
            // settings field itself stays null.
            ReportSettings current = settings == null ? new ReportSettings(null) : settings;
            config = new GenerationConfig(generation, System.currentTimeMillis(), current.getFragmentDurationSeconds(),
                    ScreenOrientation.current(), current.getFrameRate(), DeviceInfoProvider.getInstance().getScaledSize(CaptureMode.Video));
        }
        return config;
    }

    /**
     * Frame throttling asked for by the "Throttling" launch option.
     */
    public boolean isThrottlingEnabled() {
        return getBooleanOption("Throttling", Boolean.FALSE);
    }

    //endregion

    //region State

    public boolean isResumed() {
        return !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * Pausing stops recording; while paused, the app's own foreground and background changes are
     * ignored. Resuming hands the app's current state to the state listeners, which start capture
     * again in the foreground.
     */
    public void setPaused(boolean paused) {
        // Setting the same value again does nothing, so stopRecording runs once per pause and the
        // app state is published once per resume.
        if (this.paused == paused) {
            return;
        }
        this.paused = paused;
        if (paused) {
            JalvibexInternal.stopRecording(true);
        } else {
            // inBackground is not touched here; only the event sink hears the app's current
            // foreground or background state.
            eventSink.addAppState(ActivityTracker.getInstance().isForeground() ? EventSink.AppState.Foreground : EventSink.AppState.Background);
        }
    }

    /**
     * Reads the same flag as isPaused, so a paused library reports itself as forced into
     * background.
     */
    public boolean isForcedBackground() {
        return paused;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    public void setInBackground(boolean inBackground) {
        this.inBackground = inBackground;
    }

    public void setServiceMode(boolean serviceMode) {
        if (preferences != null) {
            preferences.setServiceMode(serviceMode);
        }
    }

    public void setRecordingStarted(boolean started) {
        recordingStarted = started;
    }

    /**
     * A display's capture is recording.
     */
    public boolean isRecording() {
        // Asks the display capture manager live instead of reading recordingStarted, which
        // setRecordingStarted only stores for getStateDescription.
        return DisplayCaptureManager.getInstance().hasActiveDisplays();
    }

    public void setVideoEnabled(boolean enabled, boolean persist) {
        videoEnabled = enabled;
        // With persist set, the choice is written to preferences, which initVideoState reads back
        // when the video choice is remembered.
        if (persist && preferences != null) {
            preferences.setVideoEnabled(enabled);
        }
    }

    public NoVideoReason getNoVideoReason() {
        return noVideoReason;
    }

    public void setNoVideoReason(NoVideoReason reason) {
        noVideoReason = reason;
    }

    public DiskMemoryLevel getDiskMemoryLevel() {
        return diskMemoryLevel;
    }

    /**
     * Reads the free space for the library's files; a user who refused capture (remembered) keeps
     * video off.
     */
    public void initVideoState() {
        if (context != null) {
            // Free space on the files directory's volume comes from getUsableSpace and is mapped
            // by DiskMemoryLevel.fromFreeBytes. FrameTimer draws frames only at Normal.
            diskMemoryLevel = DiskMemoryLevel.fromFreeBytes(context.getFilesDir().getUsableSpace());
        }
        // Can only turn video off. A stored enabled choice does not turn it back on, and the
        // reason becomes UserDisabled.
        if (preferences != null && launchOptions.isVideoChoiceRemembered() && !preferences.isVideoEnabled()) {
            videoEnabled = false;
            noVideoReason = NoVideoReason.UserDisabled;
        }
    }

    public void setLastVideoTime(long time) {
        lastVideoTime = time;
    }

    public void setFirstFrameTimestamp(Long timestamp) {
        // A null is ignored, so it never clears a stored timestamp; any non-null value replaces
        // it.
        if (timestamp != null) {
            firstFrameTimestamp = timestamp;
        }
    }

    public void setFragmentFailed(boolean failed) {
        fragmentFailed = failed;
    }

    public void saveVideoInfo(boolean force) {
        if (display != null) {
            display.save();
        }
    }

    /**
     * The screen being captured, given by its foreground activity.
     */
    public Activity getScreenState() {
        return ActivityTracker.getInstance().getCurrentActivity();
    }

    public void setEventsState(HashMap state) {
        eventsState = state;
    }

    public CaptureRequest getCaptureRequest() {
        return captureRequest;
    }

    public NetworkStatus getNetworkStatus() {
        // No context or no ConnectivityManager gives Unknown. An active network with the internet
        // capability is Reachable; any other answer is NotReachable.
        ConnectivityManager manager = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NetworkStatus.Unknown;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                ? NetworkStatus.Reachable : NetworkStatus.NotReachable;
    }

    //endregion

    //region Parts

    public synchronized CrashManager getCrashManager() {
        // Created on first request under the instance lock, so all callers share one CrashManager.
        if (crashManager == null) {
            crashManager = new CrashManager();
        }
        return crashManager;
    }

    public PreferenceStore getPreferences() {
        return preferences;
    }

    public EventSink getEventSink() {
        return eventSink;
    }

    public EventSerializer getEventSerializer() {
        return eventSerializer;
    }

    public VideoFragmentStore getFragmentStore() {
        return fragmentStore;
    }

    public PrivacyRegionProvider getPrivacyRegionProvider() {
        return privacyRegionProvider;
    }

    public StateNotifier getStateNotifier() {
        return stateNotifier;
    }

    public NotificationProvider getNotificationProvider() {
        return notificationProvider;
    }

    public DataStore getDataStore() {
        return dataStore;
    }

    public ReportStorage getStorage() {
        return storage;
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // Single-thread executors run the tasks submitted to each one at a time, in submission
            // order.
            executor = Executors.newSingleThreadExecutor();
        }
        return executor;
    }

    public synchronized ScheduledExecutorService getScheduledExecutor() {
        if (scheduledExecutor == null) {
            scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        }
        return scheduledExecutor;
    }

    /**
     * The fragments of the current recording and the density they were recorded at.
     */
    public PersistentCompositeVideoInfo getDisplay() {
        return display;
    }

    public SecureRects getSecureRects() {
        return secureRects;
    }

    public ViewHierarchy getHierarchy() {
        return hierarchy;
    }

    public FeedbackModel getFeedbackModel() {
        return feedbackModel;
    }

    public FeedbackModel.Feedback getFeedback() {
        return feedbackModel.getFeedback();
    }

    public ActivityTracker getActivityTimestamps() {
        return ActivityTracker.getInstance();
    }

    public InstanceHolder getWebSocketMonitor() {
        // Returns the process-wide InstanceHolder, the same object InstanceHolder.create gives
        // everywhere.
        return InstanceHolder.create();
    }

    public JalvibexEnvironment getEnvironment() {
        // The environment is the registry passed to setListenerRegistry, and is null until then.
        return listenerRegistry;
    }

    public void setListenerRegistry(ListenerRegistry registry) {
        listenerRegistry = registry;
    }

    /**
     * Keeps the video info on disk when the app goes to background, where its process may end.
     */
    public AppStateObserver getHandlerObserver() {
        return (name, data) -> {
            // Only an app_state event whose data parses to Background triggers a save; other names
            // or states do nothing.
            if ("app_state".equals(name) && EventSink.AppState.parse(String.valueOf(data)) == EventSink.AppState.Background) {
                saveVideoInfo(true);
            }
        };
    }

    public SensorsComponent getSensors() {
        return sensors;
    }

    public void setSensors(SensorsComponent sensors) {
        this.sensors = sensors;
    }

    public ScreenOverlay getOverlay() {
        return overlay;
    }

    public void setOverlay(ScreenOverlay overlay) {
        this.overlay = overlay;
    }

    //endregion

    //region User data

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
        if (preferences != null) {
            preferences.setEmail(email);
        }
    }

    public void setFeedbackEmail(String email) {
        if (preferences != null) {
            preferences.setFeedbackEmail(email);
        }
        // Also makes it the user email, which setEmail writes to preferences under the general
        // email as well.
        setEmail(email);
    }

    public Object getAttribute(String name) {
        return name == null ? null : attributes.get(name);
    }

    /**
     * A null value removes the attribute.
     */
    public void setAttribute(String name, Object value) {
        if (name == null) {
            return;
        }
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
    }

    public void clearAttributes() {
        attributes.clear();
    }

    public HashMap<String, Object> getAttributes() {
        // A copy of the current entries, so later attribute changes do not show in it.
        return new HashMap<>(attributes);
    }

    //endregion

    /**
     * Counts reports waiting for a captured frame; frames are not skipped while one waits.
     */
    public static final class CaptureRequest {
        /**
         * Count of begin calls not yet matched by end, guarded by this object's monitor.
         */
        private int pending;

        public synchronized boolean isPending() {
            return pending > 0;
        }

        public synchronized void begin() {
            pending++;
        }

        public synchronized void end() {
            // Clamped at zero, so an extra end cannot push the count negative. For example, end
            // then begin leaves 1 pending instead of 0.
            pending = Math.max(0, pending - 1);
        }
    }
}
