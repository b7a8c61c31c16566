/*
 * Runs the SDK's launch, recording lifecycle and issue reporting from one lazily created
 * singleton. The public static entry points usually check `launched` and then hand the work to
 * JalvibexCore, the secure-rect store, the event sink or the network interceptors.
 * initializeAndLaunch sets up the session, crash handling, subsystems and observers.
 * startOrRestart then moves a private LaunchState machine from Paused through ListenersResumed and
 * ScreenCaptureResumeStarted to ScreenCaptureResumeFinished. That last state is set by the
 * screen-capture listener, and stopInternal or a move to the background takes the machine back to
 * Paused. State changes are made under `lock`, and much of the work is posted to the main thread.
 * Reports travel as IssueReportingRequest objects: prepareRequest attaches video or a screenshot,
 * the request is opened, it may be shown in SendBundleActivity, and it is then handed to
 * ReportSender.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.contracts.common.Callback;
import com.jalvibex.library.crashes.CrashManager;
import com.jalvibex.library.data.AdditionalDataCapture;
import com.jalvibex.library.data.AppLifecycleListener;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.data.CollectedDataDeletionEventListener;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.DiskMemoryLevel;
import com.jalvibex.library.data.InternalVideoMode;
import com.jalvibex.library.data.IssueReportingRequest;
import com.jalvibex.library.data.IssueReportingRequestProvider;
import com.jalvibex.library.data.IssueType;
import com.jalvibex.library.data.NoVideoReason;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.contracts.internal.reporting.ReportingSource.ReportingTriggerType;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.kill.JalvibexProcessExitException;
import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.lifecycle.LifecycleEventTypes;
import com.jalvibex.library.logs.LogFilter;
import com.jalvibex.library.network.NetworkEventFilter;
import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.screencapture.DisplayCaptureManager;
import com.jalvibex.library.screencapture.ScreenCaptureRequestPermissionsActivity;
import com.jalvibex.library.send.OnChangeReportFieldsListener;
import com.jalvibex.library.send.ReportFields;
import com.jalvibex.library.send.ReportFieldsFilter;
import com.jalvibex.library.serverapi.data.CreateIssueRequest;
import com.jalvibex.library.serverapi.data.ScreenshotAttrs;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;
import com.jalvibex.library.ui.FeedbackActivity;
import com.jalvibex.library.ui.SendBundleActivity;
import com.jalvibex.library.util.DeviceInfoProvider;
import com.squareup.picasso.OkHttp3Downloader;

import io.ktor.client.HttpClient;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Reached only through getInstance(). The private constructor registers nothing but the app
 * lifecycle listener, so all other wiring waits for a launch call.
 */
public class JalvibexInternal {
    private static final String LOG_TAG = "JalvibexInternale";
    /**
     * CLASS_TAG goes to android.util.Log warnings that the host app's developer sees. LOG_TAG goes
     * to the SDK's own Logger.
     */
    public static final String CLASS_TAG = "JalvibexInternal";
    /**
     * Created on first use by getInstance() with double-checked locking on the class object.
     */
    private static JalvibexInternal instance;
    /**
     * Raw list of subsystems. startWithActivity resumes them in insertion order, stopCapture
     * pauses them, and eventsStateProvider merges their state maps. registerSubsystems fills it,
     * with a guard on each entry so that repeated launches do not add the same subsystem twice.
     */
    private final ArrayList components = new ArrayList();
    /**
     * Set on the first successful launch pass. relaunch() refuses to run while it is null, and
     * getApplication() reads it.
     */
    private WeakReference appContext;
    private LifecycleTracker lifecycleTracker;
    private MotionMonitor motionMonitor;
    /**
     * Debounce flag for shakes. The first shake sets it, and later shakes are ignored until
     * clearShakeFlag() runs: at launch, when a dialog cannot be shown, or when the send-bundle
     * screen returns a result.
     */
    private boolean shakeTriggered = false;
    /**
     * Volatile because most public API methods read it without taking `lock`. It becomes true only
     * at the end of the first-launch branch, and stop() sets it back to false.
     */
    private volatile boolean launched;
    /**
     * Starts at Paused and is changed only through changeState, which also copies the old value
     * into previousState.
     */
    private volatile LaunchState state = LaunchState.Paused;
    private final Object lock = new Object();
    private boolean initialized = false;
    /**
     * Maps each ExtendedReport from createReport to its opened request until
     * upload(ExtendedReport) removes it. Weak keys drop the entry once the report object is
     * unreachable. Every access synchronizes on the map itself.
     */
    private final WeakHashMap reportRequests = new WeakHashMap<ExtendedReport, IssueReportingRequest>();
    private AdditionalDataCapture additionalDataCapture;
    /**
     * Wall-clock milliseconds recorded near the end of a launch. crashListener measures the
     * five-second launch-crash window from this value.
     */
    private long launchTime;
    private SensorHandler sensorHandler;
    /**
     * True once an activity has started recording while a start was in progress. onActivityStarted
     * skips starting again while it is set, and onActivityStopped clears it.
     */
    private boolean activityStarted;
    /**
     * The state held before the last real change. handleAppStateChanged restores it when a pause
     * was requested while capture was still starting.
     */
    private volatile LaunchState previousState;
    /**
     * While true, a launch skips startOrRestart and the screenshot watcher does not trigger a
     * report. setServiceMode keeps this field and its persisted copy in preferences in step.
     */
    private boolean serviceMode;
    private boolean launchedWithActivity;
    /**
     * Set only when launch is called again while already launched. startScreenCaptureResume
     * applies its flag to the core and then clears it, so it takes effect at most once.
     */
    private ServiceModeOptions pendingRestart;
    private ReportFieldsFilter reportFieldsFilter;
    /**
     * pendingTriggerType and pendingOrigin keep the dialog's trigger and origin while an async
     * ReportFieldsFilter runs, so that beforeReportFieldsListener can continue with them.
     */
    private ReportingTriggerType pendingTriggerType;
    /**
     * The request being filtered, shown or sent. Both field listeners, onSendBundleStarted and
     * onSendBundleResult all work on this shared slot.
     */
    private IssueReportingRequest currentRequest;
    private String pendingOrigin;

    /**
     * Continuation for ReportFieldsFilter.addFieldsBeforeReportCreated. It merges the filtered
     * fields into currentRequest and then resumes the dialog flow that showReportDialogInternal
     * paused.
     */
    private OnChangeReportFieldsListener beforeReportFieldsListener = new OnChangeReportFieldsListener() {
        @Override
        public void onChanged(ReportFields changedFields) {
            Logger.log(LOG_TAG, "mBeforeReportCreatedListener onChanged() is called", true);
            applyReportFields(changedFields, currentRequest);
            showDialogForRequest(currentRequest, pendingTriggerType, pendingOrigin);
        }
    };

    /**
     * Continuation for changeFieldsAfterReportCreated after the user confirms a report. It merges
     * the final fields, sends the request as pending and then frees the currentRequest slot.
     */
    private OnChangeReportFieldsListener afterReportFieldsListener = new OnChangeReportFieldsListener() {
        @Override
        public void onChanged(ReportFields changedFields) {
            Logger.log(LOG_TAG, "mAfterReportCreatedListener onChanged() is called", true);
            applyReportFields(changedFields, currentRequest);
            getInstance().sendReport(currentRequest, true);
            currentRequest = null;
        }
    };

    /**
     * Signals that display capture finished starting. It promotes a RecordingNotStarted reason to
     * Unknown, restores backed-up data if needed, and moves the state to
     * ScreenCaptureResumeFinished. It then either carries out a stop that arrived during startup
     * or applies high-quality sensitivity and the notification.
     */
    private final DisplayCaptureListener screenCaptureListener = new DisplayCaptureListener() {
        @Override
        public void onCaptureAvailabilityChanged(Display display, boolean videoReady) {
            JalvibexCore core = JalvibexCore.get();
            if (core.getNoVideoReason() == NoVideoReason.RecordingNotStarted) {
                Logger.log(LOG_TAG, "mScreenCaptureInitializedListener: NoVideoReason.Unknown", true);
                core.setNoVideoReason(NoVideoReason.Unknown);
            }

            synchronized (lock) {
                // The backup is restored before flush() so that ReportSender sends the restored
                // reports together with its queue.
                if (BackupHelper.needsRestore(core.getPreferences())) {
                    // Restore some data from backup here
                    BackupHelper.restoreBackup(core);
                    ReportSender.getInstance().flush();
                }

                // The old state must be read first, because changeState overwrites `state` on the
                // next line.
                LaunchState prevState = state;
                changeState(LaunchState.ScreenCaptureResumeFinished);

                // stopInternal leaves PauseRequested when a stop arrives before capture has
                // finished starting. Capture is now up, so the deferred stop is done here at once.
                if (prevState == LaunchState.PauseRequested) {
                    stopRecordingSafely(true, StopReason.Other, null);
                } else if (AppContext.get() != null) {
                    if (core.getSettings().isHighQuality()) {
                        sensorHandler.setSensitivity(SensorHandler.Sensitivity.HIGH);
                    }

                    showNotificationIfReady();
                }
            }

            // The Unity adapter is told only when the core carries the "unity" debug tag.
            if (core.hasDebugTag("unity")) {
                JalvibexUnityAdapter.onRecordingStarted(videoReady);
            }
        }

        @Override
        public void onActiveChanged(Display display, boolean wasPaused) {
            // Do nothing here
        }
    };

    /**
     * Runs when CrashManager reports a crash. It stops recording, which blocks for up to three
     * seconds when called off the main thread. It then sends a crash request and stores the
     * crashed flag, session id, crash time and counter in preferences. buildStartupFlags reads
     * that crashed flag on the next launch and forces a restart.
     */
    private final CrashManager.CrashListener crashListener = new CrashManager.CrashListener() {
        @Override
        public void onCrash(CrashInfo crashInfo) {
            stopRecordingSafely(true, StopReason.Other, null);
            JalvibexCore core = JalvibexCore.get();

            // Read before the report is sent; the value is persisted with the crash data below.
            final int counter = core.getDataStore().getCounter();

            crashInfo.uuid = core.getUuid();
            IssueReportingRequest request = IssueReportingRequest.createFromCrashReport(crashInfo, core.getAppInfo());
            prepareRequest(request, false, null);
            JalvibexInternal.getInstance().sendReport(request, true);

            core.getPreferences().markCrashed(true);
            core.getPreferences().setSessionId(core.getSessionId());
            core.getPreferences().setCrashTime(System.currentTimeMillis());
            core.getPreferences().setCounter(counter);

            // Example: if launchTime was 1,000,000 and the crash comes at 1,003,000, the
            // difference is 3000 ≤ 5000, so the launch-crash flag is set. A launch with
            // "DetectAppLaunchCrash" then sends pending reports synchronously.
            if ((new Date().getTime() - launchTime) <= 5000L) {
                Logger.log(LOG_TAG, "AppLaunchCrash detected within 5sec launch period", true);
                core.getPreferences().markLaunchCrash(true);
            }
        }
    };

    /**
     * Event-sink observer that reacts only to "app_state" events after launch. Each such event is
     * parsed and handled on the main thread. Any Exception or OutOfMemoryError there is logged, so
     * it does not reach the sink.
     */
    private final AppStateObserver appStateListener = new AppStateObserver() {
        @Override
        public void onEvent(String name, Object data) {
            if (!launched) {
                return;
            }

            if ("app_state".equals(name)) {
                MainThread.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            handleAppStateChanged(EventSink.AppState.parse(data.toString()));
                        } catch (Exception | OutOfMemoryError ex) {
                            Logger.error(LOG_TAG, "Failed to handle app state change.", ex);
                        }
                    }
                });
            }
        }
    };

    private final SensorHandler.ShakeListener shakeListener = new SensorHandler.ShakeListener() {
        @Override
        public void onShake() {
            // No lock guards this flag. It only blocks repeated shakes until clearShakeFlag()
            // runs.
            if (shakeTriggered) {
                return;
            }

            shakeTriggered = true;
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showReportDialogInternal(ReportingTriggerType.ShakeDevice, null, null);
                }
            });
        }
    };

    /**
     * When the first activity is created without saved state (a fresh process start), capture is
     * enabled again. A restored first activity keeps the previous setting.
     */
    private final AppLifecycleListener lifecycleListener = new AppLifecycleListener() {
        @Override
        public void onFirstActivityCreated(Bundle savedInstanceState) {
            // Reset the flag only if detected the full restart of the app
            if (savedInstanceState == null) {
                DisplayCaptureManager.getInstance().setCaptureEnabled(true);
            }
        }
    };

    /**
     * Activity callbacks forwarded by listenerRegistry. They continue or begin recording as
     * activities appear, and cancel the notification once no activity is started.
     */
    private final ActivityEventListener activityCallbacks = new ActivityEventListener() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (lock) {
                // A restored activity disables the capture request. On a fresh start,
                // lifecycleListener enables it instead.
                if (savedInstanceState != null) {
                    // The activity is being restored, so screen capture is not requested again
                    DisplayCaptureManager.getInstance().setCaptureEnabled(false);
                }

                // Only these two states mean a start is in progress. Setting activityStarted stops
                // onActivityStarted from starting again for the same activity.
                if (state == LaunchState.ListenersResumed || state == LaunchState.ScreenCaptureResumeStarted) {
                    startWithActivity(activity);
                    activityStarted = true;
                }
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (lock) {
                // When the permission activity closes during a start, the start is run again with
                // the last tracked activity. startScreenCaptureResume skips starting capture while
                // that dialog is showing.
                if ((activity instanceof ScreenCaptureRequestPermissionsActivity) &&
                        (state == LaunchState.ListenersResumed || state == LaunchState.ScreenCaptureResumeStarted)) {
                    Logger.log(LOG_TAG, "Calling start() inside onActivityDestroyed(activity) with activity " + activity, true);
                    startWithoutActivity();
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Logger.log(LOG_TAG, "mLastActivity is set to " + activity + " in onActivityResumed()", true);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Logger.log(LOG_TAG, "mLastActivity is set to " + activity + " in onActivityStarted()", true);
            synchronized (lock) {
                // If onActivityCreated did not already start recording, this continues an
                // in-progress start. Otherwise, when the core is not paused and service mode is
                // on, it leaves service mode and starts.
                if (!activityStarted) {
                    if (state == LaunchState.ListenersResumed || state == LaunchState.ScreenCaptureResumeStarted) {
                        startWithActivity(activity);
                    } else {
                        JalvibexCore core = JalvibexCore.get();
                        if (!core.isPaused() && serviceMode) {
                            // An activity was started, so leave service mode and start with it
                            setServiceMode(false);
                            startWithActivity(activity);
                        }
                    }
                }

                // Once capture is running, every started activity gets another chance to show the
                // capture notification.
                if (state == LaunchState.ScreenCaptureResumeFinished) {
                    showNotificationIfReady();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            JalvibexCore core = JalvibexCore.get();

            synchronized (lock) {
                // Only the flag write needs the lock. The notification check below reads the
                // registry's started count outside it.
                activityStarted = false;
            }

            // A started count of zero means no activity of the app is started, so the recording
            // notification is cancelled.
            if (listenerRegistry != null && listenerRegistry.getStartedCount() == 0) {
                core.getNotificationProvider().cancel(AppContext.get());
            }
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }
    };

    /**
     * Merges the state maps of all components in list order and then the Unity-bridged trace
     * events. A later entry replaces an earlier one with the same key. The merged map is also
     * stored on the core before it is returned.
     */
    private final EventsStateProvider eventsStateProvider = new EventsStateProvider() {
        @Override
        public HashMap getEventsState() {
            HashMap map = new HashMap();
            for (Component component : (ArrayList<Component>) components) {
                HashMap state = component.getState();
                if (state != null) {
                    map.putAll(state);
                }
            }

            HashMap<String, TraceEvent> bridgedEvents = JalvibexUnityAdapter.getEventsState();
            if (bridgedEvents != null) {
                map.putAll(bridgedEvents);
            }

            JalvibexCore.get().setEventsState(map);
            return map;
        }
    };
    /**
     * Receives activity lifecycle callbacks after registerSubsystems registers it with the
     * Application. It also keeps the secure activity names and the started-activity count used
     * above.
     */
    private final ListenerRegistry listenerRegistry = new ListenerRegistry();

    private JalvibexInternal() {
        listenerRegistry.addAppLifecycleListener(lifecycleListener);
    }

    /**
     * A null client is ignored; otherwise the SDK's network interceptors are attached to the Ktor
     * client.
     */
    public static void addNetworkLoggingToKtorHttpClient(HttpClient httpClient) {
        if (httpClient != null) {
            Logger.log("API_CALL", "addNetworkLoggingToKtorHttpClient() method called", true);

            NetworkInterceptors.addToKtorClient(httpClient);
        }
    }

    /**
     * Returns null for a null builder without logging; otherwise returns whatever
     * NetworkInterceptors produces for the builder.
     */
    public static OkHttpClient.Builder addNetworkLoggingToOkHttpBuilder(OkHttpClient.Builder builder) {
        if (builder == null) {
            return null;
        }

        Logger.log("API_CALL", "addNetworkLoggingToOkHttpBuilder() method called", true);

        return NetworkInterceptors.addToOkHttpBuilder(builder);
    }

    public static void addNetworkLoggingToOkHttpClient(com.squareup.okhttp.OkHttpClient okHttpClient) {
        if (okHttpClient != null) {
            Logger.log("API_CALL", "addNetworkLoggingToOkHttpClient() method called", true);

            NetworkInterceptors.addToOkHttpClient(okHttpClient);
        }
    }

    /**
     * Returns false for a null downloader; otherwise returns the result of the interceptor call.
     */
    public static boolean addNetworkLoggingToPicassoDownloader(OkHttp3Downloader okHttpDownloader) {
        if (okHttpDownloader == null) {
            return false;
        }

        return NetworkInterceptors.addToPicassoDownloader(okHttpDownloader);
    }

    /**
     * Empty names are ignored and failures are logged rather than thrown. This works before launch
     * because the registry exists from construction.
     */
    public static void addSecureActivity(String activityName) {
        if (StringUtils.isEmpty(activityName)) {
            return;
        }

        Logger.log("API_CALL", "addSecureActivity() method called for " + activityName, true);

        try {
            JalvibexInternal.getInstance().listenerRegistry.addSecureActivity(activityName);
        } catch (Exception | OutOfMemoryError ex) {
            Logger.error(LOG_TAG, "Failed to add secure activity with name " + activityName, ex);
        }
    }

    /**
     * Unlike addSecureView, this does not check `launched`; the rectangle goes straight to the
     * core's secure-rect store.
     */
    public static void addSecureRectangle(Rect bounds) {
        Logger.log("API_CALL", "addSecureRectangle() method called for " + bounds, true);
        JalvibexCore.get().getSecureRects().addRect(bounds);
    }

    /**
     * Before launch this only writes a warning, and the view is not registered.
     */
    public static void addSecureView(View view) {
        if (getInstance().launched) {
            Logger.log("API_CALL", "addSecureView() method called", true);
            JalvibexCore.get().getSecureRects().addView(view, false);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.addSecureView()");
        }
    }

    public static void addSecureView(Fragment fragment, Activity activity) {
        if (getInstance().launched) {
            Logger.log("API_CALL", "addSecureView() method called with fragment", true);
            JalvibexCore.get().getSecureRects().addFragment(fragment, activity, false);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.addSecureView()");
        }
    }

    /**
     * Returns false when not launched or when the activity is null; otherwise returns the result
     * of addLayout.
     */
    public static boolean addSecureViews(int layoutId, Activity activity) {
        if (getInstance().launched) {
            if (activity == null) {
                return false;
            }

            Logger.log("API_CALL", "addSecureViews() method called for layoutId: " + layoutId, true);

            return JalvibexCore.get().getSecureRects().addLayout(layoutId, activity);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.addSecureViews()");
        }
        return false;
    }

    public static void addSecureWebView(WebView webView) {
        if (getInstance().launched) {
            Logger.log("API_CALL", "addSecureWebView() method called", true);
            JalvibexCore.get().getSecureRects().addWebView(webView);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.addSecureWebView()");
        }
    }

    public static void captureViewHierarchy() {
        getInstance().captureHierarchy();
    }

    /**
     * Does nothing when no activity is tracked.
     */
    public static void checkHierarchyInternal() {
        Activity activity = ActivityTracker.getInstance().getLastActivity();
        if (activity != null) {
            JalvibexCore.get().getHierarchy().check(activity);
        }
    }

    public static void clearAllAttributes() {
        Logger.log("API_CALL", "clearAllAttributes() method called", true);
        JalvibexCore.get().clearAttributes();
    }

    /**
     * An attribute is cleared by setting its value to null.
     */
    public static void clearAttribute(String name) {
        Logger.log("API_CALL", "clearAttribute() method called for name: " + name, true);
        JalvibexCore.get().setAttribute(name, null);
    }

    /**
     * Passes null to the listener when settings or preferences are missing or the ExtendedReport
     * cannot be built. A null listener makes the call return at once.
     */
    public static void createReport(final Jalvibex.ExtendedReportCreatedListener listener) {
        Logger.log("API_CALL", "createReport() method called", true);
        if (listener == null) {
            return;
        }

        JalvibexCore core = JalvibexCore.get();
        if (core.getSettings() == null || core.getPreferences() == null) {
            listener.onCreated(null);
            return;
        }

        // A one-element array lets the provider lambda, which is created before the request
        // exists, return the request assigned further down.
        final IssueReportingRequest[] requests = new IssueReportingRequest[1];
        IssueReportingRequestProvider provider = () -> requests[0];

        final ExtendedReport report;
        try {
            report = new ExtendedReport(IssueType.Bug, core.getSettings().getDefaultSeverity(), provider);
        } catch (Exception ex) {
            Logger.error(LOG_TAG, "createReport() method failed", ex);
            listener.onCreated(null);
            return;
        }

        // The request is built from the finished report, so it can only be created after the
        // report constructor succeeds.
        requests[0] = IssueReportingRequest.createFromExtendedReport(report, getCallerLocation(), core.getAppInfo());

        // Captures without video, opens the request, and only then registers the pair and hands
        // the report to the listener. This is why upload(ExtendedReport) finds an opened request.
        getInstance().prepareRequest(requests[0], false, () -> requests[0].open(() -> {
            synchronized (getInstance().reportRequests) {
                getInstance().reportRequests.put(report, requests[0]);
            }

            listener.onCreated(report);
        }));
    }

    /**
     * Refuses to run while launched and reports false on the main thread. Otherwise it clears the
     * data store on a background thread and reports the outcome on the main thread. A null
     * listener still lets the deletion run.
     */
    public static void deleteCollectedDataOnDevice(final CollectedDataDeletionEventListener listener) {
        if (JalvibexInternal.getLaunched()) {
            Logger.notice(LOG_TAG, "Jalvibex is launched or being launched at this moment. You can not call Jalvibex.deleteCollectedDataOnDevice() right now");
            Log.w(CLASS_TAG, "Jalvibex is launched or being launched at this moment. You can not call Jalvibex.deleteCollectedDataOnDevice() right now");
            if (listener != null) {
                MainThread.runOnMainThread(() -> listener.onDataDeleted(false));
            }
            return;
        }
        MainThread.runInBackground(() -> {
            // Array holder so the background lambda can set the result that the inner main-thread
            // lambda reads.
            Boolean[] dataDeleted = {false};
            try {
                JalvibexCore.get().getDataStore().clearData();
                dataDeleted[0] = true;
            } catch (Throwable ex) {
                Logger.error(LOG_TAG, "Failed to delete collected data on device", ex);
            }
            if (listener != null) {
                MainThread.runOnMainThread(() -> listener.onDataDeleted(dataDeleted[0]));
            }
        });
    }

    /**
     * None of the event, log or trace helpers check `launched`; they write to the core's event
     * sink directly.
     */
    public static void event(String eventName) {
        getEventSink().addEvent(new GeneralEvent().withName(eventName));
    }

    public static void event(String eventName, HashMap<String, Object> params) {
        getEventSink().addEvent(new GeneralEvent().withName(eventName).withParams(params));
    }

    /**
     * Uses the caller's timestamp instead of the one GeneralEvent gets from its no-argument
     * constructor.
     */
    public static void event(String eventName, HashMap<String, Object> params, long timestamp) {
        getEventSink().addEvent(new GeneralEvent(timestamp).withName(eventName).withParams(params));
    }

    public static ArrayList<Rect> getAllSecureRectangles() {
        return JalvibexCore.get().getSecureRects().getAll();
    }

    public static JalvibexAppearance getAppearance() {
        return JalvibexCore.get().getAppearance();
    }

    public static Object getAttribute(String name) {
        return JalvibexCore.get().getAttribute(name);
    }

    /**
     * Returns null while preferences are not yet available, for example before any launch.
     */
    public static String getDeviceId() {
        PreferenceStore preferences = JalvibexCore.get().getPreferences();
        return preferences == null ? null : preferences.getDeviceId();
    }

    public static String getEmail() {
        return JalvibexCore.get().getEmail();
    }

    /**
     * Same value as isLaunched(); both read the volatile flag.
     */
    public static boolean getLaunched() {
        return getInstance().launched;
    }

    public static boolean isLaunched() {
        return getInstance().launched;
    }

    public static boolean isResumed() {
        return JalvibexCore.get().isResumed();
    }

    public static boolean isSecureActivity(String activityName) {
        if (StringUtils.isEmpty(activityName)) {
            return false;
        }

        return JalvibexInternal.getInstance().listenerRegistry.isSecureActivity(activityName);
    }

    /**
     * Every launch overload ends in initializeAndLaunch, with a null activity on the Application
     * paths.
     */
    public static void launch(Application app, String token, HashMap<String, Object> options) {
        initializeAndLaunch(app, null, token, options);
    }

    public static void log(String message) {
        getEventSink().log(message);
    }

    public static void log(String message, LogLevel level) {
        getEventSink().logWithLevel(message, level);
    }

    /**
     * Default logging includes video and sets no domain or labels.
     */
    public static void logException(Throwable exception) {
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setIncludeVideo(true);

        logException(exception, options);
    }

    @Deprecated
    public static void logException(Throwable exception, String exceptionDomain) {
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setIncludeVideo(true);
        options.setExceptionDomain(exceptionDomain);

        logException(exception, options);
    }

    @Deprecated
    public static void logException(Throwable exception, ArrayList<String> labels) {
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setIncludeVideo(true);
        options.setLabels(labels);

        logException(exception, options);
    }

    @Deprecated
    public static void logException(Throwable exception, ArrayList<String> labels, boolean includeVideo) {
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setIncludeVideo(includeVideo);
        options.setLabels(labels);

        logException(exception, options);
    }

    @Deprecated
    public static void logException(Throwable exception, String exceptionDomain, ArrayList<String> labels, boolean includeVideo) {
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setIncludeVideo(includeVideo);
        options.setLabels(labels);
        options.setExceptionDomain(exceptionDomain);

        logException(exception, options);
    }

    /**
     * Checks run in order: launched, non-null exception, SDK version. Errors that ResourceErrors
     * classifies as resource errors first stop recording with ResourcesInsufficiency. The report
     * is then built in the stop's completion callback instead of at once.
     */
    public static void logException(Throwable exception, ExceptionLoggingOptions options) {
        if (!getInstance().launched) {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.logException()");
            return;
        }

        if (exception == null) {
            return;
        }

        if (!isVersionValid()) {
            return;
        }

        Logger.log("API_CALL", "logException() method called", true);

        if (ResourceErrors.isResourceError(exception)) {
            getInstance().stopRecordingSafely(true, StopReason.ResourcesInsufficiency,
                    () -> logErrorReport(exception, null, true, false, null, options, false));
            return;
        }

        logErrorReport(exception, null, true, false, null, options, false);
    }

    /**
     * Same gates as logException, without a null check. A null exceptionInfo passes them and is
     * then dropped by logErrorReport.
     */
    static void logExceptionInfo(CrashInfo.ExceptionInfo exceptionInfo, boolean includeCallstack,
                                 boolean normalizeCallstack, ArrayList labels) {
        if (!getInstance().launched) {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.logException()");
            return;
        }

        if (!isVersionValid()) {
            return;
        }

        Logger.log("API_CALL", "logException() method called", true);

        if (ResourceErrors.isResourceErrorInfo(exceptionInfo)) {
            getInstance().stopRecordingSafely(true, StopReason.ResourcesInsufficiency,
                    () -> logErrorReport(null, exceptionInfo, includeCallstack, normalizeCallstack, labels, null, false));
            return;
        }

        logErrorReport(null, exceptionInfo, includeCallstack, normalizeCallstack, labels, null, false);
    }

    /**
     * Returns null for a null client; otherwise returns the wrapped WebSocket from
     * NetworkInterceptors.
     */
    public static WebSocket newOkHttpWrappedWebSocket(OkHttpClient builder, Request request, WebSocketListener listener) {
        if (builder == null) {
            return null;
        }

        Logger.log("API_CALL", "newOkHttpWrappedWebSocket() method called", true);

        return NetworkInterceptors.newWebSocket(builder, request, listener);
    }

    /**
     * Not gated on `launched`. The crash goes to CrashManager, which calls crashListener only
     * after setupCrashHandling has set it.
     */
    public static void onUncaughtException(Thread thread, Throwable exception) {
        if (!isVersionValid()) {
            return;
        }

        Logger.log("API_CALL", "onUncaughtException() method called", true);

        JalvibexCore.get().getCrashManager().reportCrash(thread, exception, false);
    }

    /**
     * pause() and resume() only flip the core's paused flag. While it is set,
     * showReportDialogInternal returns early and onActivityStarted does not leave service mode.
     */
    public static void pause() {
        if (getInstance().launched) {
            Logger.log("API CALL", "pause() method called", true);
            JalvibexCore.get().setPaused(true);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.pause()");
        }
    }

    /**
     * Shows the capture notification only when launched, video is enabled and the app is in the
     * foreground. If the last activity is not usable or not visible, a pending notification is
     * shown whose retry callback is this same method. When not launched, the notification is
     * hidden.
     */
    private void showNotificationIfReady() {
        Activity activity = ActivityTracker.getInstance().getLastActivity();
        boolean resumed = ActivityTracker.getInstance().isForeground();

        JalvibexCore core = JalvibexCore.get();

        if (launched) {
            if (core.getSettings().isVideoEnabled() && resumed) {
                if (!ActivityWindowUtils.isActivityUsable(activity)) {
                    core.getNotificationProvider().show(this::showNotificationIfReady);
                } else if (!ActivityWindowUtils.isActivityVisible(activity)) {
                    core.getNotificationProvider().show(this::showNotificationIfReady);
                } else {
                    core.getNotificationProvider().hide();

                    try {
                        core.getNotificationProvider().showCapture(AppContext.get());
                    } catch (Throwable ex) {
                        Logger.error(LOG_TAG, "Failed to show notification", ex);
                    }
                }
            }
        } else {
            core.getNotificationProvider().hide();
        }
    }

    /**
     * The last tracked activity may be null. startScreenCaptureResume then either returns (V2
     * mode) or starts capture with the capture request disabled.
     */
    private void startWithoutActivity() {
        Logger.log(LOG_TAG, "Calling start() without activity", true);

        startWithActivity(ActivityTracker.getInstance().getLastActivity());
    }

    public static void relaunch() {
        relaunch((HashMap) null);
    }

    /**
     * Clears every rectangle in the secure-rect store, including those added from views.
     */
    public static void removeAllSecureRectangles() {
        Logger.log("API_CALL", "removeAllSecureRectangles() method called", true);
        JalvibexCore.get().getSecureRects().removeAll();
    }

    public static void removeSecureActivity(String activityName) {
        if (StringUtils.isEmpty(activityName)) {
            return;
        }

        Logger.log("API_CALL", "removeSecureActivity() method called for " + activityName, true);

        try {
            JalvibexInternal.getInstance().listenerRegistry.removeSecureActivity(activityName);
        } catch (Exception | OutOfMemoryError ex) {
            Logger.error(LOG_TAG, "Failed to remove secure activity with name " + activityName, ex);
        }
    }

    public static void removeSecureRectangle(Rect bounds) {
        Logger.log("API_CALL", "removeSecureRectangle() method called for " + bounds, true);
        JalvibexCore.get().getSecureRects().remove(bounds);
    }

    public static void removeSecureView(View view) {
        if (getInstance().launched) {
            Logger.log("API_CALL", "removeSecureView() method called", true);
            JalvibexCore.get().getSecureRects().removeView(view);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.removeSecureView()");
        }
    }

    public static void resetVideoCapturePermissionDecision() {
        JalvibexCore.get().getPreferences().resetVideoPermission(true);
    }

    public static void resume() {
        if (getInstance().launched) {
            Logger.log("API CALL", "resume() method called", true);
            JalvibexCore.get().setPaused(false);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.resume()");
        }
    }

    /**
     * Posted to the main thread because the secure-rect refresh runs there.
     */
    private static void refreshScreenCapture() {
        MainThread.runOnMainThread(() -> JalvibexCore.get().getSecureRects().refresh());
    }

    /**
     * Stored under `lock`. It is passed to ReportDialogScheduler each time a report dialog or
     * hierarchy capture is scheduled.
     */
    public static void setAdditionalDataCapture(AdditionalDataCapture policy) {
        synchronized (JalvibexInternal.getInstance().lock) {
            getInstance().additionalDataCapture = policy;
        }
    }

    public static void setAttribute(String name, Object value) {
        // Only whether the value is null is logged, so attribute values stay out of the logs.
        Logger.log("API_CALL", "setAttribute() method called for name: " + name + "; value: " + describeNullness(value), true);

        JalvibexCore.get().setAttribute(name, value);
    }

    public static void setDefaultFeedbackGreeting(String greeting) {
        Logger.log("API_CALL", "setDefaultFeedbackGreeting() method called with parameter " + greeting, true);
        JalvibexCore.get().getFeedback().setDefaultGreeting(greeting);
    }

    public static void setEmail(String email) {
        Logger.log("API_CALL", "setEmail() method called with parameter: " + email, true);

        JalvibexCore.get().setEmail(email);
    }

    public static void setLifecycleEventsListener(LifecycleEventListener listener) {
        LifecycleEvents.getInstance().setListener(listener);
    }

    /**
     * The filter is set on the tracker returned by LifecycleTracker.create(), the same factory
     * registerSubsystems uses.
     */
    public static void setLogFilter(LogFilter filter) {
        Logger.log("API_CALL", "setLogFilter() method called with " + describeNullness(filter) + " filter", true);

        LifecycleTracker.create().setFilter(filter);
    }

    public static void setNetworkEventFilter(NetworkEventFilter filter) {
        Logger.log("API_CALL", "setNetworkEventFilter() method called with " + describeNullness(filter) + " filter", true);

        InstanceHolder.create().setFilter(filter);
    }

    public static void setOnNewFeedbackListener(OnNewFeedbackListener listener) {
        Logger.log("API_CALL", "setOnNewFeedbackListener() method called with " + describeNullness(listener) + " parameter", true);
        JalvibexCore.get().getFeedback().setListener(listener);
    }

    public static void setReportAttachmentsProvider(ReportAttachmentsProvider provider) {
        Logger.log("API_CALL", "setReportAttachmentsProvider() method called with parameter: " + describeNullness(provider), true);

        ReportSender.getInstance().setAttachmentsProvider(provider);
    }

    /**
     * With a non-null filter, report creation goes through the before-creation and after-creation
     * listener steps. A null filter restores the direct flow.
     */
    public static void setReportFieldsFilter(ReportFieldsFilter filter) {
        Logger.log(LOG_TAG, "setReportFieldsFilter() is set", true);
        JalvibexInternal.getInstance().reportFieldsFilter = filter;
    }

    public static void setSecureRectsInternal(List<Rect> secureRects) {
        JalvibexCore.get().getSecureRects().setAll(secureRects);
    }

    public static void showFeedbackActivity(Context context) {
        if (getInstance().launched) {
            // Service mode is switched on before the activity starts, so launch-time triggers such
            // as the screenshot watcher are held back while feedback is open.
            LifecycleEvents.getInstance().post(LifecycleEventTypes.BeforeFeedbackShown);
            Logger.log("API_CALL", "showFeedbackActivity() method called", true);
            JalvibexInternal.getInstance().setServiceMode(true);

            if (context == null && getInstance().listenerRegistry != null) {
                context = ActivityTracker.getInstance().getLastActivity();
            }

            if (context == null) {
                return;
            }

            // Android needs FLAG_ACTIVITY_NEW_TASK when starting an activity from a non-Activity
            // context such as the application. REORDER_TO_FRONT brings an existing
            // FeedbackActivity forward instead of stacking a new one.
            int flags = context == AppContext.get() ?
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT :
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;

            Intent intent = new Intent(context, FeedbackActivity.class);
            intent.addFlags(flags);

            context.startActivity(intent);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.showFeedbackActivity()");
        }
    }

    public static void showReportDialog() {
        if (getInstance().launched) {
            Logger.log("API_CALL", "showReportDialog() method called", true);

            // The origin passed along is the first stack frame outside the library, that is, the
            // app code that called this method.
            getInstance().showReportDialogInternal(ReportingTriggerType.DialogFromCode, getCallerLocation(), null);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.showReportDialog()");
        }
    }

    /**
     * Stops with reason Reporting and persists both stop flags. launched and initialized are
     * cleared even if that step fails, so the next launch runs the full setup and finalizeVideo
     * again.
     */
    public static void stop() {
        if (!getInstance().launched) {
            return;
        }

        try {
            getInstance().stopRecordingSafely(true, StopReason.Reporting, null);

            JalvibexCore.get().getPreferences().setStopped(true);
            JalvibexCore.get().getPreferences().setStopFlag(true);
        } catch (Exception | OutOfMemoryError ex) {
            Logger.error(LOG_TAG, "stop() method failed", ex);
        }

        getInstance().launched = false;
        getInstance().initialized = false;
    }

    public static void trace(String key, Object value) {
        getEventSink().addTrace(key, new TraceEvent().withValue(value));
    }

    /**
     * The shorter upload overloads default to null labels and to including video.
     */
    public static void upload(String summary, String description, IssueSeverity severity) {
        upload(summary, description, severity, null);
    }

    public static void upload(String summary, String description, IssueSeverity severity, ArrayList<String> labels) {
        upload(summary, description, severity, labels, true);
    }

    /**
     * Builds a bug request from the arguments and submits it as user-generated, so submitRequest
     * attaches the request's own screenshot before sending.
     */
    public static void upload(String summary, String description, IssueSeverity severity, ArrayList<String> labels, boolean includeVideo) {
        if (!getInstance().launched) {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.upload()");
            return;
        }

        if (!isVersionValid()) {
            return;
        }

        Logger.log("API_CALL", "upload() method with 3 parameters called", true);
        IssueReportingRequest request = IssueReportingRequest.createFromBugReport(summary, description, severity, labels, getCallerLocation(), includeVideo, JalvibexCore.get().getAppInfo());
        getInstance().submitRequest(request, true);
    }

    /**
     * Returns true only when the report still maps to a request from createReport. A missing
     * severity gets the configured default, and the stopped flag is cleared. When preferences are
     * missing or the version is too old, the mapping is dropped and false is returned.
     */
    public static boolean upload(ExtendedReport extendedReport) {
        JalvibexCore core = JalvibexCore.get();
        boolean uploadStarted = false;

        if (core.getPreferences() != null && isVersionValid() && extendedReport != null) {
            Logger.log("API_CALL", "upload() method called with ExtendedReport parameter", true);
            core.getPreferences().setStopped(false);

            if (extendedReport.getSeverity() == null) {
                extendedReport.setSeverity(core.getSettings().getDefaultSeverity());
            }

            IssueReportingRequest request;

            synchronized (getInstance().reportRequests) {
                request = (IssueReportingRequest) getInstance().reportRequests.remove(extendedReport);
            }

            if (request != null) {
                // The user's edits on the report are copied into the request's bundle info before
                // the screenshot and the send.
                request.SendBundleInfo.updateInfoFromExtendedReport(extendedReport);
                applyScreenshot(request, extendedReport);
                JalvibexInternal.getInstance().sendReport(request, true);
                uploadStarted = true;
            }
        } else if (extendedReport != null) {
            synchronized (getInstance().reportRequests) {
                getInstance().reportRequests.remove(extendedReport);
            }
        }

        return uploadStarted;
    }

    /**
     * Only changes anything when service mode is on; this also keeps the preferences write out of
     * the common path.
     */
    static void clearServiceMode() {
        if (getInstance().serviceMode) {
            getInstance().setServiceMode(false);
        }
    }

    private Application getApplication() {
        return appContext == null ? null : (Application) appContext.get();
    }

    /**
     * Returns the first stack frame whose class name does not start with "com.jalvibex.library". The
     * walk starts at index 2 to pass the frames of the stack capture itself, and a null class name
     * also ends it. Returns null when the stack is too short or every frame is inside the library.
     */
    private static String getCallerLocation() {
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace != null && stackTrace.length > 2) {
            // Walk through the stack trace until we find the class
            // from another library calling the destination method
            int i = 2;
            for (; i < stackTrace.length; i++) {
                if (stackTrace[i].getClassName() == null || !stackTrace[i].getClassName().startsWith("com.jalvibex.library")) {
                    break;
                }
            }

            // Example: if frames 2 and 3 belong to library classes and frame 4 to an app class,
            // the loop stops at 4 and that frame's text is returned. If every frame is in the
            // library, i reaches the length and null is returned.
            if (i < stackTrace.length) {
                return stackTrace[i].toString();
            }
        }
        return null;
    }

    /**
     * Besides reporting a change, it stores the new density, so the next call returns false until
     * the density changes again.
     */
    private boolean checkDensityChanged() {
        if (DeviceInfoProvider.getInstance().isDensityChanged()) {
            Logger.log(LOG_TAG, "Restart on dp changed.", true);
            DeviceInfoProvider.getInstance().updateDensity();
            return true;
        }

        return false;
    }

    private static EventSink getEventSink() {
        return JalvibexCore.get().getEventSink();
    }

    public static void launch(Application app, String token) {
        launch(app, token, (HashMap) null);
    }

    /**
     * The options object is stored on the core first and then flattened to a map for the map-based
     * path.
     */
    public static void relaunch(LaunchOptions options) {
        JalvibexCore.get().setLaunchOptions(options);
        relaunch(options == null ? null : options.toMap());
    }

    public static void launch(Application app, String token, LaunchOptions options) {
        JalvibexCore.get().setLaunchOptions(options);
        launch(app, token, options == null ? null : options.toMap());
    }

    /**
     * Needs an earlier launch that set appContext. stop() clears `launched`, so the launch below
     * takes the full first-launch branch with the stored token, not the pendingRestart branch.
     */
    public static void relaunch(HashMap<String, Object> options) {
        if (getInstance().appContext == null) {
            Log.w(CLASS_TAG, "Jalvibex have to be launched before relaunch() method call.");
            return;
        }

        Logger.log("API_CALL", "relaunch() method called", true);
        JalvibexInternal.stop();
        JalvibexInternal.launch((Application) getInstance().appContext.get(), JalvibexCore.get().getToken(), options);
    }

    /**
     * Decides from persisted state whether this launch restarts capture and resets the report
     * counter. A changed screen density or a killed process sets both flags. A backup, a stored
     * version below "6.0.0", a required relaunch or an earlier crash force a restart.
     */
    private RestartFlags buildStartupFlags() {
        RestartFlags flags = new RestartFlags(false);
        JalvibexCore core = JalvibexCore.get();

        Float screenDensity = core.getDisplay().getScreenDensity();
        // The density saved on the core's display is compared with the device's current density,
        // and a mismatch means earlier recordings no longer match the screen.
        if (screenDensity != null && !DeviceInfoProvider.getInstance().getScreenDensity().equals(screenDensity)) {
            Logger.log(LOG_TAG, "Restart on dp changed.", true);
            flags.needToRestart = true;
            flags.needsReset = true;
        }

        boolean hasBackup = BackupHelper.hasBackup(core);
        String currentVersion = core.getPreferences().getVersion();
        // Example: a stored "5.9.1" is not at least "6.0.0", so data, preferences and backup are
        // wiped, the session count goes to zero and the current SDK version is written.
        boolean storedVersionCurrent = VersionUtils.isAtLeast(currentVersion, "6.0.0");

        if (hasBackup || !storedVersionCurrent) {
            core.getDataStore().clearData();
            // currentVersion was read before this clean, so the log line below still shows the old
            // stored version.
            core.getPreferences().clean();
            BackupHelper.clearBackup(core);
            flags.needToRestart = true;
        }

        // Reset session count after SDK version change
        if (!storedVersionCurrent) {
            Logger.log(LOG_TAG, StringUtils.format("Jalvibex version changed from {0} to {1}", currentVersion, JalvibexCore.SDK_VERSION), true);
            core.getPreferences().setSessionCount(0);
            core.getPreferences().setVersion(JalvibexCore.SDK_VERSION);
        } else if (core.isVersionTooOld()) {
            Log.w(CLASS_TAG, StringUtils.format("Jalvibex version {0} is too old. Please, update Jalvibex to a newer version.", new Object[]{currentVersion}));
        }

        if (hasBackup) {
            Logger.log(LOG_TAG, "Restored from backup", true);
        }

        // needsReset later makes startOrRestart reset ReportSender's counter to the data store's
        // counter.
        if (core.getPreferences().isKilled()) {
            flags.needToRestart = true;
            flags.needsReset = true;
        }

        if (core.getPreferences().isRelaunchRequired()) {
            flags.needToRestart = true;
        }

        if (core.getPreferences().isCrashed()) {
            flags.needToRestart = true;
        }

        return flags;
    }

    /**
     * Starts recording from a clean slate under `lock`. It clears the display, sets the recording
     * flag, resets the data store and then starts with the last tracked activity.
     * startWithActivity only posts its work, so the real start runs on the main thread after this
     * lock is released.
     */
    private void restartCapture() {
        Logger.notice(LOG_TAG, "restart");
        synchronized (lock) {
            JalvibexCore core = JalvibexCore.get();

            // A stable no-video reason is kept. Otherwise RecordingNotStarted is set, and
            // screenCaptureListener changes it to Unknown once capture is ready.
            if (!core.getNoVideoReason().isStable()) {
                core.setNoVideoReason(NoVideoReason.RecordingNotStarted);
                Logger.log(LOG_TAG, "restart(): NoVideoReason.RecordingNotStarted", true);
            }

            core.getDisplay().clear();
            setEventRecording(true);
            core.getDataStore().reset();

            Logger.log(LOG_TAG, "Calling start() inside restart()", true);
            startWithoutActivity();
            LifecycleEvents.getInstance().post(LifecycleEventTypes.Started);
        }
    }

    private void setupStateListeners() {
        // Bundling the three observers into one CompositeObserver lets the sink notify them in
        // this order through a single registration.
        List observers = Arrays.asList(new AppStateObserver[]{appStateListener, ReportSender.getInstance().getListener(), JalvibexCore.get().getHandlerObserver()});
        CompositeObserver observer = new CompositeObserver(observers);
        JalvibexCore.get().getEventSink().addObserver(observer);
    }

    /**
     * The crash listener is installed only when crash reporting is enabled. The native steps run
     * only when the native library loaded. Folder and build UUID are set before pending native
     * crashes are loaded and sent, and the native handler is installed last.
     */
    private static void setupCrashHandling(RestartFlags flags) {
        JalvibexCore core = JalvibexCore.get();
        JalvibexInternal jalvibex = getInstance();
        CrashManager crashManager = core.getCrashManager();

        if (!core.getSettings().isCrashReportingEnabled()) {
            return;
        }

        crashManager.setListener(jalvibex.crashListener);

        if (!NativeSupport.isLoaded) {
            return;
        }

        boolean needNativeCrashes = JalvibexCore.get().getSettings().isNativeCrashesEnabled();

        crashManager.configureNative(needNativeCrashes, false);
        crashManager.setCrashesFolder(core.getDataStore().getCrashesFolder());
        crashManager.setBuildUuid(core.getUuid());

        if (crashManager.hasNativeCrashes()) {
            List<CrashInfo> nativeCrashes = crashManager.loadNativeCrashes();

            if (nativeCrashes != null && !nativeCrashes.isEmpty()) {
                Logger.log(LOG_TAG, "Found " + nativeCrashes.size() + " pending native crash reports", true);

                int result = 0;

                for (CrashInfo crash : nativeCrashes) {
                    IssueReportingRequest request = IssueReportingRequest.createFromCrashReport(crash, core.getAppInfo());
                    request.setGenerationVideoInfo(new CompositeVideoInfo(JalvibexCore.get().getDisplay()));

                    try {
                        // A request is sent only if open() returns true. A failure for one crash
                        // is logged and the loop goes on with the next.
                        if (request.open()) {
                            JalvibexInternal.getInstance().sendReport(request, true);
                            result++;
                        }
                    } catch (Exception | OutOfMemoryError ex) {
                        Logger.error(LOG_TAG, "Failed to process pending native crash report", ex);
                    }
                }

                // Example: with three pending crashes where one open() returns false and one
                // throws, result is 1, so hadCrashes is true and the launch forces a restart.
                flags.hadCrashes = result > 0;
            }
        }

        if (needNativeCrashes) {
            crashManager.initNative();
        }
    }

    public static void launch(Activity activity, String token) {
        launch(activity, token, null);
    }

    /**
     * Records that the launch came from an activity and uses that activity's Application. A null
     * activity only writes a warning.
     */
    public static void launch(Activity activity, String token, HashMap<String, Object> options) {
        if (activity != null) {
            JalvibexInternal.getInstance().launchedWithActivity = true;
            JalvibexInternal.initializeAndLaunch(activity.getApplication(), activity, token, options);
        } else {
            Log.w(LOG_TAG, "Jalvibex was not launched, because given activity is null");
        }
    }

    public static void showReportDialog(String summary, String description, IssueSeverity severity) {
        showReportDialog(summary, description, severity, null);
    }

    public static void showReportDialog(String summary, String description, IssueSeverity severity, ArrayList<String> labels) {
        if (getInstance().launched) {
            Logger.log("API_CALL", "showReportDialog() method with 3 parameters called", true);
            // The caller's summary, description, severity and labels prefill the dialog instead of
            // the empty request showReportDialogInternal would create.
            IssueReportingRequest request = new IssueReportingRequest(summary, description, severity, labels, JalvibexCore.get().getAppInfo());
            getInstance().showReportDialogInternal(ReportingTriggerType.DialogFromCode, getCallerLocation(), request);
        } else {
            Log.w(CLASS_TAG, "You need to call Jalvibex.launch() method before Jalvibex.showReportDialog()");
        }
    }

    /**
     * The callback captures with video, opens the request, attaches the request's own screenshot
     * for user reports and sends it as pending. For requests not derived from an ANR and with
     * showOnActivity set, it waits for ReportDialogScheduler on the last activity. Otherwise it
     * runs at once on the calling thread.
     */
    private void submitRequest(IssueReportingRequest request, boolean userGenerated) {
        Runnable callback = () -> prepareRequest(request, true, () -> request.open(() -> {
            if (userGenerated) {
                // Attach the request's own screenshot
                applyScreenshot(request, null);
            }

            sendReport(request, true);
        }));

        if (!request.isDerivedFromAnrError() && JalvibexCore.get().getSettings().isShowOnActivity()) {
            Activity activity = ActivityTracker.getInstance().getLastActivity();
            if (activity != null) {
                ReportDialogScheduler.getInstance().schedule(activity, additionalDataCapture, callback, 0L);
                return;
            }
        }

        callback.run();
    }

    private static void initializeAndLaunch(Application app, Activity activity, String token, HashMap<String, Object> options) {
        // The application context is recorded before the token check, so it is set even when the
        // launch is then refused.
        AppContext.set((app == null && activity != null) ? activity.getApplication() : app);

        logWrapperInfo(options);
        Logger.log(LOG_TAG, "Jalvibex.launch() method called", true);

        if (StringUtils.isEmpty(token)) {
            Log.e(CLASS_TAG, "Jalvibex was not launched, because app token is null or empty.");
            return;
        }

        // Launching in a non-main process is allowed only with the "allowChildProcessRun" option
        if ((options == null || !options.containsKey("allowChildProcessRun") || options.get("allowChildProcessRun") == null ||
                !((Boolean) options.get("allowChildProcessRun"))) &&
                !ChildProcessChecker.isMainProcess(app)) {
            Log.w(LOG_TAG, "Jalvibex was not launched in a child process!");
            return;
        }

        // Runs for every launch call, repeated ones included, and outside the lock.
        notifySubsystems(activity);

        JalvibexInternal jalvibex = getInstance();

        try {
            synchronized (jalvibex.lock) {
                RestartFlags flags = new RestartFlags(false);

                // A launch while already launched only records the requested service mode for
                // startScreenCaptureResume. The flags stay at their defaults, so the code below
                // treats it as a foreground start.
                if (jalvibex.launched) {
                    jalvibex.pendingRestart = new ServiceModeOptions(readServiceMode(options, false));
                } else {
                    JalvibexCore core = JalvibexCore.get();

                    jalvibex.appContext = new WeakReference<>(app);

                    if (activity != null) {
                        ActivityTracker.getInstance().setLastActivity(activity);
                        Logger.log(LOG_TAG, "Last activity is set to " + activity + " in launch()", true);

                        // With a launch activity, the secure rects are refreshed and the capture
                        // request is enabled at once, without waiting for activity callbacks.
                        refreshScreenCapture();
                        DisplayCaptureManager.getInstance().setCaptureEnabled(true);
                    }

                    // Native support is not applicable for Instant Apps
                    boolean instantApp = InstantAppDetector.isInstantApp();
                    if (!instantApp) {
                        NativeSupport.init(app, false);
                        core.setNativeSupport(NativeSupport.isLoaded, true);
                    }

                    core.setupSession(app, options, token);

                    // An invalid token resets the core and returns with `launched` still false.
                    // Leaving the synchronized block releases the lock.
                    if (core.isTokenInvalid()) {
                        Log.w(CLASS_TAG, "App token is invalid, belongs " +
                                "to an application of another type (iOS or Web) or Jalvibex was disabled on this device remotely");
                        core.reset();
                        return;
                    }

                    // Instant apps never record video. Without the video library (native, or its
                    // Java stand-in), only the no-video reason is set.
                    if (instantApp) {
                        core.setVideoEnabled(false, false);
                        core.setNoVideoReason(NoVideoReason.InstantApp);
                        Logger.log(LOG_TAG, "launch(): NoVideoReason.InstantApp", true);
                    } else if (!VideoLibrary.get().isAvailable()) {
                        Logger.warn(LOG_TAG, "Disable video recording, because was not able to load native libraries.");
                        core.setNoVideoReason(NoVideoReason.UnsupportedDevice);
                    }

                    // Runs after setupSession because it reads and may wipe the preferences the
                    // session set up.
                    flags = jalvibex.buildStartupFlags();

                    core.getEventSink().addComponent(jalvibex.eventsStateProvider);

                    String uuid = readBuildUuid(app, token);
                    Logger.log(LOG_TAG, "Got build UUID from wrapper: " + uuid, true);

                    // A UUID from the manifest or the core is applied; when neither exists, the
                    // launch token is stored instead.
                    applyBuildUuid(token, uuid);
                    setupCrashHandling(flags);

                    // The motion monitor exists only with shake enabled, and its threshold comes
                    // from settings.
                    if (core.getSettings().isShakeEnabled()) {
                        getInstance().motionMonitor = new MotionMonitor();
                        getInstance().motionMonitor.setThreshold(core.getSettings().getShakeSensitivity());
                        getInstance().motionMonitor.resume();
                    }

                    boolean needsSending = JalvibexCore.getBoolean(options, "DetectAppLaunchCrash", Boolean.FALSE);

                    // With "DetectAppLaunchCrash" on and a launch crash recorded by crashListener,
                    // pending reports are sent synchronously on this thread before the launch goes
                    // on. The flag is then cleared.
                    if (needsSending && core.getPreferences().isLaunchCrash()) {
                        Logger.log(LOG_TAG, "AppLaunchCrash detected. Synchronous sending", true);
                        ReportSender.getInstance().sendSynchronously(token);
                        core.getPreferences().markLaunchCrash(false);
                    }

                    Long backgroundTime = core.getPreferences().getBackgroundTime();
                    ReportSender.getInstance().setSessionInfo(token, backgroundTime);

                    // Service mode survives restarts through preferences and defaults to off.
                    jalvibex.serviceMode = core.getPreferences().readServiceMode(false);

                    if (jalvibex.sensorHandler == null) {
                        jalvibex.sensorHandler = new SensorHandler(jalvibex.shakeListener);
                    }

                    // A shake flag left from an earlier session would otherwise block shake
                    // reporting.
                    jalvibex.clearShakeFlag();

                    jalvibex.registerSubsystems(app, activity);

                    // Being launched from an activity while not paused means the app is in normal
                    // use, so persisted service mode is dropped.
                    if (activity != null && !core.isPaused() && jalvibex.serviceMode) {
                        jalvibex.setServiceMode(false);
                    }

                    jalvibex.setupStateListeners();

                    // The screenshot-triggered report checks launched and serviceMode when it
                    // fires, not when it is registered, so later changes to either are respected.
                    EventStatusWatcher.getInstance().prepare().start(() -> {
                        if (jalvibex.launched && !jalvibex.serviceMode) {
                            triggerReport(ReportingTriggerType.Screenshot);
                        }
                    }).setDelay(JalvibexCore.get().getSettings().getScreenshotDelay()).watch(activity);

                    // Set last in this branch. An exception earlier in the branch leaves the SDK
                    // not launched.
                    jalvibex.launched = true;
                }

                // Pending native crashes that were sent also force a restart.
                flags.needToRestart |= flags.hadCrashes;

                // Without a restart, the launch is handled as a foreground transition, which can
                // resume recording from Paused.
                if (!flags.needToRestart) {
                    jalvibex.handleAppStateChanged(EventSink.AppState.Foreground);
                }

                if (!jalvibex.serviceMode) {
                    jalvibex.startOrRestart(flags, activity);
                }
                // Called with false once the start is under way; restartCapture calls the same
                // setter with true.
                jalvibex.setEventRecording(false);
                JalvibexCore.get().getPreferences().setStopped(false);
                JalvibexCore.get().getPreferences().setStopFlag(false);

                Log.i(CLASS_TAG, "Jalvibex launched successfully");
                LifecycleEvents.getInstance().post(LifecycleEventTypes.Launched);

                boolean hasShownPendingExitDialog = false;

                // The crashed flag comes from crashListener in the last run or from native crashes
                // sent just now. It is cleared, RelaunchedAfterCrash is posted, and
                // checkProcessExit is told not to log an exit.
                if (JalvibexCore.get().getPreferences().isCrashed() || flags.hadCrashes) {
                    JalvibexCore.get().getPreferences().markCrashed(false);
                    LifecycleEvents.getInstance().post(LifecycleEventTypes.RelaunchedAfterCrash);
                    hasShownPendingExitDialog = true;
                }

                checkProcessExit(options, hasShownPendingExitDialog);

                JalvibexCore.get().initVideoState();
                DeviceInfoProvider.getInstance().refresh();

                // Taken after most launch work, so the five-second launch-crash window starts near
                // the end of launch.
                jalvibex.launchTime = new Date().getTime();

                if (JalvibexCore.get().getPreferences().isKilled()) {
                    Logger.notice(LOG_TAG, "Process was restored after kill");
                    JalvibexCore.get().getPreferences().clearKilled();
                }

                // Let this work in background after launching Jalvibex
                JalvibexCore.get().getExecutor().execute(() -> {
                    try {
                        CapturedFragmentsManager.getInstance().synchronizeReferences();
                    } catch (Throwable t) {
                        Logger.error(LOG_TAG, "Failed to synchronize references DB with file data", t);
                    }
                });
            }
        } catch (Exception | OutOfMemoryError ex) {
            Log.w(CLASS_TAG, "Jalvibex failed to launch");
            Logger.error(LOG_TAG, "Failed to launch.", ex);
        }
    }

    /**
     * This works only with "DetectAppExit" true. A detected exit is logged under domain
     * "JalvibexAppExit", unless a crash relaunch was already reported. The detector is reset on
     * every check.
     */
    private static void checkProcessExit(HashMap options, boolean pendingExitDialogDisplayed) {
        boolean detectExit = JalvibexCore.getBoolean(options, "DetectAppExit", Boolean.FALSE);
        if (!detectExit) {
            return;
        }

        ProcessExitDetector detector = ProcessExitDetector.getInstance();
        if (!pendingExitDialogDisplayed && detector.isExitDetected()) {
            JalvibexProcessExitException error = new JalvibexProcessExitException();

            ExceptionLoggingOptions logOptions = new ExceptionLoggingOptions();
            logOptions.setExceptionDomain("JalvibexAppExit");

            logException(error, logOptions);
        }

        detector.reset();
    }

    /**
     * All work is posted to the main thread and done under `lock` there. The density is recorded
     * first. If capture already finished, nothing else happens. Otherwise, unless a start is
     * already in progress, components and motion monitoring are resumed, the state becomes
     * ListenersResumed and finalizeVideo runs once per launch. Screen capture is then requested.
     */
    private void startWithActivity(Activity activity) {
        Logger.log(LOG_TAG, "Calling start(activity) with activity " + activity, true);
        MainThread.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        JalvibexCore core = JalvibexCore.get();
                        DeviceInfoProvider deviceInfo = DeviceInfoProvider.getInstance();
                        core.getDisplay().setScreenDensity(deviceInfo.getScreenDensity());

                        if (state == LaunchState.ScreenCaptureResumeFinished) {
                            return;
                        }

                        core.setRecordingStarted(true);

                        // Low disk space sets LowDiskMemory only when no stable no-video reason
                        // exists yet.
                        if (core.getDiskMemoryLevel() != DiskMemoryLevel.Normal && !core.getNoVideoReason().isStable()) {
                            core.setNoVideoReason(NoVideoReason.LowDiskMemory);
                            Logger.log(LOG_TAG, "start(activity): NoVideoReason.LowDiskMemory", true);
                        }

                        // Several callbacks can call start while one is in progress, such as
                        // onActivityCreated and the permission activity's onActivityDestroyed.
                        // This check keeps components from being resumed twice.
                        if (state != LaunchState.ListenersResumed && state != LaunchState.ScreenCaptureResumeStarted) {
                            for (Subsystem component : (ArrayList<Subsystem>) components) {
                                component.resume();
                            }

                            if (motionMonitor != null) {
                                motionMonitor.resume();
                            }

                            changeState(LaunchState.ListenersResumed);

                            // initialized is cleared by stop(), so each launch finalizes the
                            // previous video segment exactly once.
                            if (!initialized) {
                                finalizeVideo();
                                initialized = true;
                            }
                        }

                        startScreenCaptureResume(activity);
                    } catch (Exception | OutOfMemoryError ex) {
                        Logger.error(LOG_TAG, "Failed to start", ex);
                    }
                }
            }
        });
    }

    private void setEventRecording(boolean paused) {
        JalvibexCore.get().getEventSink().setRecording(paused);
    }

    /**
     * In V2 mode, a null, unavailable or finishing activity stops the start before
     * ScreenCaptureResumeStarted, so the state stays ListenersResumed. Other modes go on even with
     * a null activity. Example: mode V1 with a null activity sets ScreenCaptureResumeStarted,
     * disables the capture request and starts capture if the Application is known.
     */
    private void startScreenCaptureResume(Activity activity) {
        Logger.log(LOG_TAG, "Calling startScreenCaptureResume(activity) with activity " + activity, true);

        // A service-mode value from a repeated launch is applied once, at the next capture start.
        if (pendingRestart != null) {
            JalvibexCore.get().setServiceMode(pendingRestart.enabled);
            pendingRestart = null;
        }

        InternalVideoMode videoMode = JalvibexCore.get().getVideoMode();
        boolean v2 = videoMode == InternalVideoMode.V2;

        if (activity == null && v2) {
            return;
        }

        if (!v2 || !ActivityUtils.isActivityUnavailable(activity)) {
            if (activity != null && activity.isFinishing() && v2) {
                Logger.log(LOG_TAG, "startScreenCaptureResume(activity): Activity " + activity + " is finishing. ScreenCapture.start() aborted", true);
                return;
            }
            changeState(LaunchState.ScreenCaptureResumeStarted);

            DisplayCaptureManager.getInstance().setCaptureEnabled(activity != null);

            boolean displayingPermissionDialog = (activity instanceof ScreenCaptureRequestPermissionsActivity &&
                    ActivityUtils.isActivityValid(activity));

            // Capture is started only when the Application is known and the permission activity is
            // neither registered in the registry nor currently showing. Otherwise the start waits,
            // and that activity's destruction calls start again.
            if (getApplication() != null && !listenerRegistry.isActivityRegistered(ScreenCaptureRequestPermissionsActivity.class) && !displayingPermissionDialog) {
                DisplayCaptureManager.getInstance().startCapture(videoMode);
            }
        }
    }

    /**
     * Returns false, with a developer warning naming the stored version, when the core reports the
     * SDK version is too old.
     */
    private static boolean isVersionValid() {
        JalvibexCore core = JalvibexCore.get();
        if (core.isVersionTooOld()) {
            Log.w(CLASS_TAG, StringUtils.format("Jalvibex version {0} is too old. Please, update Jalvibex to a newer version.", new Object[]{core.getPreferences().getVersion()}));
            return false;
        }

        return true;
    }

    /**
     * Restores backed-up data before the request reaches ReportSender. Pending requests go through
     * sendRequest, and others are only queued, as onSendBundleResult does when the user declines.
     */
    private void sendReport(IssueReportingRequest request, boolean setPending) {
        if (BackupHelper.needsRestore(JalvibexCore.get().getPreferences())) {
            BackupHelper.restoreBackup(JalvibexCore.get());
        }

        if (setPending) {
            ReportSender.getInstance().sendRequest(request);
        } else {
            ReportSender.getInstance().queueRequest(request);
        }
    }

    /**
     * Writes memory and preferences together, so the value read back by readServiceMode on the
     * next launch matches.
     */
    private void setServiceMode(boolean enabled) {
        serviceMode = enabled;
        JalvibexCore.get().getPreferences().setServiceMode(enabled);
    }

    /**
     * Takes a hierarchy snapshot through ReportDialogScheduler only when launched, showOnActivity
     * is set and an activity is tracked.
     */
    private void captureHierarchy() {
        if (getInstance().launched && JalvibexCore.get().getSettings().isShowOnActivity()) {
            Activity activity = ActivityTracker.getInstance().getLastActivity();
            if (activity != null) {
                ReportDialogScheduler.getInstance().capture(activity, additionalDataCapture);
            }
        }
    }

    /**
     * Calls stopInternal on the current thread, without the main-thread handoff that
     * stopRecordingSafely does.
     */
    static void stopRecording(boolean animation) {
        getInstance().stopInternal(animation, StopReason.Other, null);
    }

    /**
     * Off the main thread, the stop is posted and the caller waits at most three seconds. After a
     * timeout or an interrupt the caller goes on while the stop may still be pending, and the
     * completion callback still runs when it finishes.
     */
    private void stopRecordingSafely(boolean animation, final StopReason reason, Runnable completionCallback) {
        // Be careful when you call the method, because it causes blocking
        if (MainThread.isMainThread()) {
            stopInternal(animation, reason, completionCallback);
        } else {
            final Semaphore semaphore = new Semaphore(0);
            MainThread.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    stopInternal(animation, reason, completionCallback);
                    semaphore.release();
                }
            });

            try {
                semaphore.tryAcquire(3L, TimeUnit.SECONDS);
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * During startup, only PauseRequested is recorded, and screenCaptureListener later does the
     * real stop. When capture is running, it is stopped fully. In any other state, only the
     * caller's callback runs, so the Stopped event is not posted.
     */
    private void stopInternal(boolean needAnimation, final StopReason reason, final Runnable completionCallback) {
        Runnable callback = new Runnable() {
            @Override
            public void run() {
                Logger.log(LOG_TAG, "Recording stopped", true);
                LifecycleEvents.getInstance().post(LifecycleEventTypes.Stopped);
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }
        };

        synchronized (lock) {
            if (state == LaunchState.ListenersResumed || state == LaunchState.ScreenCaptureResumeStarted) {
                // Screen capture is still being started, so only request the pause here
                changeState(LaunchState.PauseRequested);
                callback.run();
            } else if (state == LaunchState.ScreenCaptureResumeFinished) {
                stopCapture(needAnimation, reason, callback);
            } else {
                // Recording is not running, just run the completion callback
                if (completionCallback != null) {
                    completionCallback.run();
                }
            }
        }
    }

    /**
     * Cancels the notification, stops the sensor handler and capture, pauses components and motion
     * monitoring, and sets Paused. It expects sensorHandler to have been created during launch. A
     * Reporting stop with showOnActivity defers the callback through ReportDialogScheduler when an
     * activity is tracked.
     */
    private void stopCapture(boolean hasAnimation, final StopReason reason, final Runnable completionCallback) {
        if (AppContext.get() != null) {
            JalvibexCore.get().getNotificationProvider().cancel(AppContext.get());
        }

        sensorHandler.stop();

        stopScreenCapture(hasAnimation);

        for (Subsystem component : (ArrayList<Subsystem>) components) {
            component.pause();
        }

        if (motionMonitor != null) {
            motionMonitor.pause();
        }

        changeState(LaunchState.Paused);

        if (reason == StopReason.Reporting && JalvibexCore.get().getSettings().isShowOnActivity()) {
            Activity activity = ActivityTracker.getInstance().getLastActivity();
            if (activity != null) {
                ReportDialogScheduler.getInstance().schedule(activity, additionalDataCapture, completionCallback, 0L);
                return;
            }
        }

        if (completionCallback != null) {
            completionCallback.run();
        }
    }

    /**
     * Only for modes with video: names a segment from the current time and data-store counter,
     * finishes the event sink with it and records that time on the core.
     */
    private void finalizeVideo() {
        if (JalvibexCore.get().getVideoMode().hasVideo()) {
            long now = System.currentTimeMillis();
            int counter = JalvibexCore.get().getDataStore().getCounter();
            String lastSyncedVideo = JalvibexCore.get().getDataStore().createVideoName(now, counter);
            JalvibexCore.get().getEventSink().finish(lastSyncedVideo, now, true);
            JalvibexCore.get().setLastVideoTime(now);
        }
    }

    private static String describeNullness(Object obj) {
        return obj == null ? "null" : "not null";
    }

    private void stopScreenCapture(boolean animation) {
        DisplayCaptureManager.getInstance().stopCapture(animation);
    }

    /**
     * Used by the screenshot watcher set up in launch; the origin is the first frame outside the
     * library.
     */
    static void triggerReport(ReportingTriggerType triggerType) {
        getInstance().showReportDialogInternal(triggerType, getCallerLocation(), null);
    }

    /**
     * Builds CrashInfo from exceptionInfo when given, otherwise from the exception, and submits a
     * non-user request. Passing options selects the options-based factory; otherwise the labels
     * are used.
     */
    private static void logErrorReport(Throwable exception, CrashInfo.ExceptionInfo exceptionInfo, boolean includeCallstack,
                                       boolean normalizeCallstack, ArrayList<String> labels, ExceptionLoggingOptions options,
                                       boolean tryAfterCleaningMemory) {
        if (exception == null && exceptionInfo == null) {
            return;
        }

        try {
            CrashInfo crashInfo = exceptionInfo != null ? CrashInfo.create(exceptionInfo, includeCallstack, normalizeCallstack) :
                            CrashInfo.create(exception, includeCallstack, options);
            IssueReportingRequest request = options != null ? IssueReportingRequest.createFromErrorReport(crashInfo, options, JalvibexCore.get().getAppInfo()) :
                    IssueReportingRequest.createFromErrorReport(crashInfo, labels, false, JalvibexCore.get().getAppInfo());
            getInstance().submitRequest(request, false);
        } catch (OutOfMemoryError ex) {
            // A second OutOfMemoryError during the retry is only logged, so at most one retry
            // happens.
            if (tryAfterCleaningMemory) {
                Logger.error(LOG_TAG, "Failed to log exception due to OOM.", ex);
                return;
            }

            // The first OutOfMemoryError stops recording for ResourcesInsufficiency, requests
            // garbage collection and retries once after 1000 ms on the SDK handler.
            Runnable callback = new Runnable() {
                @Override
                public void run() {
                    System.gc();
                    MainThread.postDelayed(HandlerProvider.getHandler(), new Runnable() {
                        @Override
                        public void run() {
                            logErrorReport(exception, exceptionInfo, includeCallstack, normalizeCallstack, labels, options, true);
                        }
                    }, 1000L);
                }
            };

            getInstance().stopRecordingSafely(true, StopReason.ResourcesInsufficiency, callback);
        }
    }

    /**
     * The wrapper line is printed only for a "wrapper_info" map, and a value of another type is
     * ignored. The SDK line is printed on every call.
     */
    private static void logWrapperInfo(HashMap options) {
        if (options != null && options.containsKey("wrapper_info")) {
            try {
                HashMap info = (HashMap) options.get("wrapper_info");
                if (info != null) {
                    Log.d(CLASS_TAG, "Jalvibex wrapper " + info.get("type") + " ver:" + info.get("version") + " build:" + info.get("build"));
                }
            } catch (Exception e) {
            }
        }

        Log.d(CLASS_TAG, "Jalvibex Android SDK ver:6.0.0 build:b576bfea");
    }

    /**
     * Reads APP_TOKEN and BUILD_UUID from the manifest meta-data. A token that differs from the
     * launch token only logs a warning. Any lookup failure, such as absent meta-data, leaves uuid
     * null, and the core's stored UUID is used instead.
     */
    private static String readBuildUuid(Application application, String launchToken) {
        // Uuid is extracted from the Manifest file
        String uuid = null;

        try {
            ApplicationInfo ai = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            String appToken = ai.metaData.getString("com.jalvibex.android.APP_TOKEN");
            if (appToken != null && !appToken.equals(launchToken)) {
                Logger.warn(LOG_TAG, "Jalvibex app token in Manifest doesn't match the one provided to launch()");
            }

            uuid = ai.metaData.getString("com.jalvibex.android.BUILD_UUID");
        } catch (Exception e) {
        }

        if (uuid == null) {
            uuid = JalvibexCore.get().getBuildUuid();
        }

        return uuid;
    }

    private static void applyBuildUuid(String launchToken, String uuid) {
        if (uuid != null) {
            JalvibexCore.get().setBuildUuid(uuid);
        } else {
            JalvibexCore.get().setToken(launchToken);
        }
    }

    /**
     * needsReset resets ReportSender's counter to the data store's counter before deciding.
     * needToRestart chooses a clean restartCapture, and otherwise a plain start with the launch
     * activity.
     */
    private void startOrRestart(RestartFlags flags, Activity activity) {
        Logger.notice(LOG_TAG, "Calling startOrRestartOnLaunch(activity) with activity " + activity);
        if (flags.needsReset) {
            ReportSender.getInstance().resetCounter(JalvibexCore.get().getDataStore().getCounter());
        }

        if (flags.needToRestart) {
            Logger.log(LOG_TAG, "Calling restart() inside startOrRestartOnLaunch() with NeedToRestart==true", true);
            restartCapture();
        } else {
            Logger.log(LOG_TAG, "Calling start(activity) inside startOrRestartOnLaunch() with activity " + activity + " with NeedToRestart==false", true);
            startWithActivity(activity);
        }
    }

    /**
     * Each subsystem is added once, guarded by its own check, and the add order is also the order
     * of resume and pause. The registry path registers lifecycle callbacks on the Application,
     * attaches the launch activity and installs the screen-capture listener. The overlay exists
     * only for video modes and uses the launch activity or the last tracked one.
     */
    private void registerSubsystems(Application app, Activity activity) {
        JalvibexCore core = JalvibexCore.get();

        if (core.getSensors() == null) {
            SensorsComponent sensors = new SensorsComponent(app);
            core.setSensors(sensors);
            components.add(sensors);
        }

        if (listenerRegistry.getInstance() == null) {
            listenerRegistry.addActivityEventListener(activityCallbacks);
            listenerRegistry.attachActivity(activity);

            app.registerActivityLifecycleCallbacks(listenerRegistry);
            DisplayCaptureManager.getInstance().setCaptureListener(screenCaptureListener);
            components.add(listenerRegistry);
            core.setListenerRegistry(listenerRegistry);
        }

        if (core.getOverlay() == null && core.getVideoMode().hasVideo()) {
            Activity toUse = activity == null ? ActivityTracker.getInstance().getLastActivity() : activity;

            ScreenOverlay overlay = new ScreenOverlay(toUse);
            JalvibexCore.get().setOverlay(overlay);
            components.add(overlay);
        }

        if (lifecycleTracker == null && core.getSettings().isLifecycleTrackingEnabled()) {
            lifecycleTracker = LifecycleTracker.create();
            components.add(lifecycleTracker);
        }

        // Network logging is set up through the InstanceHolder factory only when enabled in
        // settings and not yet initialized.
        if (!InstanceHolder.create().isInitialized() && core.getSettings().isNetworkLoggingEnabled()) {
            InstanceHolder.create().init();
            components.add(InstanceHolder.create());
        }

        if (!components.contains(core.getFeedback())) {
            components.add(core.getFeedback());
        }
    }

    private static void notifySubsystems(Activity activity) {
        ActivityTracker.getInstance().updateLastActivity(activity);
        PrelaunchInitializer.getInstance().prepare();
        LaunchPreparer.getInstance().prepare();
        StartupPreparer.getInstance().prepare();
    }

    /**
     * Takes the report's screenshot and its changed flag, or the request's own screenshot with the
     * flag false. Screenshot attributes are set from it. When the report's screenshot was changed,
     * the report's screenshot is also set as the annotated image.
     */
    private static void applyScreenshot(IssueReportingRequest request, ExtendedReport report) {
        Bitmap screenshot;
        boolean screenshotChanged;
        if (report != null) {
            screenshot = report.getScreenshot();
            screenshotChanged = report.isScreenshotChanged();
        } else {
            screenshot = request.getScreenshot();
            screenshotChanged = false;
        }

        if (screenshot != null) {
            request.setScreenshot(screenshot);
            request.SendBundleInfo.ScreenshotAttrs = new ScreenshotAttrs(screenshot, screenshotChanged);
            if (screenshotChanged) {
                request.setAnnotatedScreenshot(report.getScreenshot());
            }
        }

        if (screenshot != null) {
            screenshot.recycle();
        }
    }

    /**
     * A null summary, description or labels keeps the request's value, but severity is always
     * overwritten, even with null.
     */
    private void applyReportFields(ReportFields reportFields, IssueReportingRequest request) {
        if (reportFields.getSummary() != null) {
            request.SendBundleInfo.Summary = reportFields.getSummary();
        }

        if (reportFields.getDescription() != null) {
            request.SendBundleInfo.Description = reportFields.getDescription();
        }

        if (reportFields.getLabels() != null) {
            request.SendBundleInfo.Labels = reportFields.getLabels();
        }

        request.SendBundleInfo.Severity = reportFields.getSeverity();
    }

    /**
     * A paused core clears the shake flag and drops the report. Without a request, an empty one
     * with the default severity is created. The request goes into currentRequest. With a filter
     * set, the dialog waits for beforeReportFieldsListener, and otherwise it opens at once.
     */
    private void showReportDialogInternal(ReportingTriggerType triggerType, String origin, IssueReportingRequest request) {
        if (JalvibexCore.get().isPaused()) {
            clearShakeFlag();
            return;
        }

        if (request == null) {
            request = new IssueReportingRequest("", "", JalvibexCore.get().getSettings().getDefaultSeverity(), new ArrayList<String>(), JalvibexCore.get().getAppInfo());
        }

        currentRequest = request;
        if (reportFieldsFilter != null) {
            pendingTriggerType = triggerType;
            pendingOrigin = origin;
            ReportFields reportFields = new ReportFields(request.SendBundleInfo.Summary, request.SendBundleInfo.Description, request.SendBundleInfo.Labels, request.SendBundleInfo.Severity);
            Logger.log(LOG_TAG, "showReportDialogInternal(): addFieldsBeforeReportCreated() is called", true);
            reportFieldsFilter.addFieldsBeforeReportCreated(reportFields, beforeReportFieldsListener);
        } else {
            showDialogForRequest(request, triggerType, origin);
        }
    }

    /**
     * Checks that the activity is valid and the state is not ListenersResumed, clearing the shake
     * flag on failure. The request is then captured with video and opened, and SendBundleActivity
     * starts on the main thread. If that start throws, the fields are reset to defaults and the
     * report is submitted directly with a toast.
     */
    private void showDialogForRequest(final IssueReportingRequest request,
                                      final ReportingTriggerType triggerType, final String origin) {
        final Activity activity = ActivityTracker.getInstance().getLastActivity();
        if (!ActivityUtils.isActivityValid(activity)) {
            Logger.warn(LOG_TAG, "Last activity is not valid in showDialogForIssueRequest()");
            clearShakeFlag();
            return;
        }

        // ListenersResumed means capture has not been requested yet, so there is no recording to
        // attach.
        if (!getInstance().launched || getInstance().state == LaunchState.ListenersResumed) {
            Logger.notice(LOG_TAG, "Invalid state for reporting bug");
            clearShakeFlag();
            return;
        }

        Runnable dialogRequestCallback = new Runnable() {
            @Override
            public void run() {
                final CreateIssueRequest.Source source
                        = new CreateIssueRequest.Source(triggerType == null ? null : triggerType.toString());
                source.origin = origin;

                final Intent intent = SendBundleActivity.getIntent(activity, request.SendBundleInfo, source, request.getEncryptionSessionId());

                LifecycleEvents.getInstance().post(LifecycleEventTypes.BeforeReportShown);

                try {
                    // The slot is filled only if a filter continuation or onSendBundleResult did
                    // not already take or clear it.
                    if (currentRequest == null) {
                        currentRequest = request;
                    }
                    activity.startActivity(intent);
                    setServiceMode(true);
                } catch (Throwable ex) {
                    if (currentRequest == request) {
                        currentRequest = null;
                    }

                    Logger.error(LOG_TAG, "Failed to start SendBundleActivity", ex);
                    clearShakeFlag();

                    // After a failed start, the bundle fields are reset to empty defaults before
                    // the automatic submit.
                    SendBundleInfo info = request.SendBundleInfo;
                    if (info != null) {
                        info.Summary = "";
                        info.Description = "";
                        info.Labels = null;
                        info.Severity = JalvibexCore.get().getSettings().getDefaultSeverity();
                    }

                    submitRequest(request, true);

                    Toast.makeText(activity, R.string.jalvibex_toast_started_to_send_report, Toast.LENGTH_SHORT).show();
                }
            }
        };

        Runnable androidDispatcherCallback = () -> MainThread.runOnMainThread(dialogRequestCallback);

        Runnable generatorCallback = () -> request.open(androidDispatcherCallback);

        final Runnable requestCallback = () -> prepareRequest(request, true, generatorCallback);

        if (JalvibexCore.get().getSettings().isShowOnActivity()) {
            // If the captured activity is finishing, the current last activity is used; scheduling
            // is skipped when none is tracked.
            Activity preferredActivity = activity.isFinishing() ? ActivityTracker.getInstance().getLastActivity() : activity;
            if (preferredActivity != null) {
                ReportDialogScheduler.getInstance().schedule(preferredActivity, additionalDataCapture, requestCallback, 0L);
                return;
            }
        }

        requestCallback.run();
    }

    /**
     * With active displays, DisplayCaptureManager captures and calls the callback when ready.
     * Otherwise video info comes from the core's display and the main display's last bitmap is
     * used when screenshots are enabled. The callback then runs inline.
     */
    private void prepareRequest(IssueReportingRequest request, boolean withVideo, Runnable callback) {
        if (DisplayCaptureManager.getInstance().hasActiveDisplays()) {
            DisplayCaptureManager.getInstance().requestCapture(request, withVideo, callback);
        } else {
            request.setGenerationVideoInfo(new CompositeVideoInfo(JalvibexCore.get().getDisplay()));

            if (JalvibexCore.get().isScreenshotEnabled()) {
                Bitmap bitmap = (Bitmap) DisplayCaptureManager.getInstance().getBitmaps().get(DisplayUtils.getMainDisplayId());
                if (bitmap != null) {
                    request.setScreenshot(bitmap);
                }
            }

            if (callback != null) {
                callback.run();
            }
        }
    }

    /**
     * Example: {"ServiceMode": true} gives true. A missing key or a null value returns
     * defaultValue.
     */
    private static boolean readServiceMode(HashMap options, boolean defaultValue) {
        if (options != null && options.containsKey("ServiceMode")) {
            Boolean option = (Boolean) options.get("ServiceMode");
            if (option != null) {
                defaultValue = option;
            }
        }

        return defaultValue;
    }

    /**
     * Returns false and cancels the notification when not launched or capture has not started yet.
     * Otherwise it makes sure currentRequest exists, opens it first if needed and then calls
     * onSuccess, and enters service mode. It returns true before an asynchronous open has
     * finished.
     */
    static boolean onSendBundleStarted(Context caller, SendBundleInfo sendBundleInfo, final Callback onSuccess) {
        if (!getInstance().launched || getInstance().state == LaunchState.ListenersResumed) {
            Logger.notice(LOG_TAG, "Hide notification from onSendBundleActivityStarted() method");
            JalvibexCore.get().getNotificationProvider().cancel(caller);
            return false;
        }

        if (getInstance().currentRequest == null) {
            getInstance().currentRequest = new IssueReportingRequest(sendBundleInfo, JalvibexCore.get().getAppInfo());
        }

        final IssueReportingRequest request = getInstance().currentRequest;

        if (!request.isOpened()) {
            getInstance().prepareRequest(request, true, () -> request.open(() -> {
                if (onSuccess != null) {
                    onSuccess.execute(request);
                }
            }));
        } else {
            if (onSuccess != null) {
                onSuccess.execute(request);
            }
        }

        getInstance().setServiceMode(true);

        return true;
    }

    /**
     * Leaves service mode, clears the shake flag and replaces the current bundle info. A send
     * marks the report as Bug and sends it as pending, after the filter's after-creation step when
     * a filter is set. A decline queues the request and frees the slot.
     */
    static void onSendBundleResult(boolean needSend, SendBundleInfo sendBundleInfo) {
        getInstance().setServiceMode(false);
        getInstance().clearShakeFlag();
        getInstance().currentRequest.SendBundleInfo = sendBundleInfo;
        IssueReportingRequest request = getInstance().currentRequest;
        if (needSend) {
            request.SendBundleInfo.Type = IssueType.Bug;
            if (getInstance().reportFieldsFilter != null) {
                ReportFields reportFields = new ReportFields(request.SendBundleInfo.Summary, request.SendBundleInfo.Description, request.SendBundleInfo.Labels, request.SendBundleInfo.Severity);
                Logger.log(LOG_TAG, "onSendBundleActivityResult(): changeFieldsAfterReportCreated() is called", true);
                getInstance().reportFieldsFilter.changeFieldsAfterReportCreated(reportFields, getInstance().afterReportFieldsListener);
            } else {
                getInstance().sendReport(request, true);
            }
        } else {
            getInstance().sendReport(request, false);
            getInstance().currentRequest = null;
        }
    }

    /**
     * Double-checked locking on the class object creates the instance at most once in the common
     * case.
     */
    static JalvibexInternal getInstance() {
        if (instance == null) {
            synchronized (JalvibexInternal.class) {
                if (instance == null) {
                    instance = new JalvibexInternal();
                }
            }
        }

        return instance;
    }

    /**
     * A forced background only marks the core. Going to the background stores the time and stops
     * capture directly. A foreground return restores an interrupted start or, from Paused, starts
     * again. The start is a full restart after a density change or a background stay longer than
     * the restart timeout.
     */
    private void handleAppStateChanged(EventSink.AppState appState) {
        JalvibexCore core = JalvibexCore.get();

        if (core.isForcedBackground()) {
            core.setInBackground(true);
            return;
        }

        PreferenceStore preferences = core.getPreferences();

        if (appState == EventSink.AppState.Background) {
            core.setInBackground(true);

            // Update the time of the last enter in background
            preferences.setBackgroundTime(System.currentTimeMillis());
            stopCapture(true, StopReason.Background, null);
        } else {
            core.setInBackground(false);
            boolean stateChanged = false;

            synchronized (lock) {
                if (state == LaunchState.PauseRequested) {
                    changeState(previousState);
                    stateChanged = true;
                }

                // Processing continues only from Paused, or when a requested pause was undone back
                // to ListenersResumed. Example: PauseRequested with previous
                // ScreenCaptureResumeStarted is restored and returns here, because capture is
                // still starting.
                if (state != LaunchState.Paused && (!stateChanged || state != LaunchState.ListenersResumed)) {
                    return;
                }
            }

            Long backgroundTime = preferences.getBackgroundTime();

            // No stored background time means the app never recorded going to the background, so
            // recording simply starts.
            if (backgroundTime == null) {
                startWithoutActivity();
                return;
            }

            preferences.clearBackgroundTime();
            // Example: background at 100,000 ms and return at 190,000 ms gives 90 seconds, so a
            // restart happens only if 90 exceeds the core's restart timeout.
            int backgroundDuration = (int) ((System.currentTimeMillis() - backgroundTime) / 1000L);

            if (checkDensityChanged() || backgroundDuration > core.getRestartTimeout()) {
                Logger.log(LOG_TAG, "Calling restart() inside handleAppStateChanged()", true);
                ReportSender.getInstance().resetCounter(core.getDataStore().getCounter());
                restartCapture();
            } else {
                // On a short return the capture request is turned off before starting, so capture
                // resumes without asking again.
                DisplayCaptureManager.getInstance().setCaptureEnabled(false);
                Logger.log(LOG_TAG, "Calling start() inside handleAppStateChanged()", true);
                startWithoutActivity();
            }
        }
    }

    /**
     * Setting the same state is ignored, so previousState always holds a different earlier state
     * for handleAppStateChanged to restore.
     */
    private void changeState(LaunchState newState) {
        if (state == newState) {
            return;
        }

        previousState = state;
        state = newState;
        Logger.notice(LOG_TAG, "change state to " + newState);
    }

    /**
     * Service mode requested by a repeated launch, kept until startScreenCaptureResume applies it.
     */
    private static class ServiceModeOptions {
        final boolean enabled;

        public ServiceModeOptions(boolean enabled) {
            this.enabled = enabled;
        }
    }

    private void clearShakeFlag() {
        shakeTriggered = false;
    }

    /**
     * Paused means no recording. ListenersResumed means components run but capture is not
     * requested. ScreenCaptureResumeStarted means capture is requested.
     * ScreenCaptureResumeFinished means the capture listener reported it ready. PauseRequested
     * means a stop arrived while starting.
     */
    private enum LaunchState {
        Paused,
        ListenersResumed,
        ScreenCaptureResumeStarted,
        ScreenCaptureResumeFinished,
        PauseRequested
    }

    /**
     * Startup decisions: needToRestart selects restartCapture over a plain start, needsReset
     * resets ReportSender's counter, and hadCrashes records that a pending native crash was sent.
     */
    private static class RestartFlags {
        boolean needToRestart;
        boolean hadCrashes;
        boolean needsReset;

        RestartFlags(boolean needToRestart) {
            this.needToRestart = needToRestart;
        }
    }

    /**
     * stopCapture checks only for Reporting, which defers the completion callback through the
     * report dialog scheduler. The other values are passed along without changing behavior.
     */
    private enum StopReason {
        Reporting,
        Background,
        InternalUI,
        ResourcesInsufficiency,
        Other
    }
}
