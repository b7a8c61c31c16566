/*
 * Forms a static facade in which every method forwards its arguments unchanged to the
 * JalvibexInternal method of the same name and returns that method's result, if any. The class
 * keeps no state of its own and cannot be instantiated. Overloads differ only in which arguments
 * they pass, so each one maps onto the JalvibexInternal overload of the same shape.
 */
package com.jalvibex.library;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.jalvibex.library.attachment.ExtendedReport;
import com.jalvibex.library.attachment.ReportAttachmentsProvider;
import com.jalvibex.library.contracts.types.IssueSeverity;
import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.data.AdditionalDataCapture;
import com.jalvibex.library.data.CollectedDataDeletionEventListener;
import com.jalvibex.library.data.JalvibexAppearance;
import com.jalvibex.library.feedback.OnNewFeedbackListener;
import com.jalvibex.library.lifecycle.LifecycleEventListener;
import com.jalvibex.library.logs.LogFilter;
import com.jalvibex.library.network.NetworkEventFilter;
import com.jalvibex.library.send.ReportFieldsFilter;
import com.squareup.picasso.OkHttp3Downloader;

import io.ktor.client.HttpClient;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The library's API for the host app: launch it with the app token, then report bugs, log
 * exceptions, events and network traffic, hide secure areas and talk to the developers.
 */
public final class Jalvibex {
    /**
     * Gets the report createReport made, or null when it could not be made.
     */
    public interface ExtendedReportCreatedListener {
        /**
         * The interface has a single method, so a lambda can serve as the listener.
         */
        void onCreated(ExtendedReport report);
    }

    /**
     * Private, so the class is used only through its static methods.
     */
    private Jalvibex() {
    }

    /**
     * The network logging hooks hand the given client, builder or downloader to JalvibexInternal.
     * The okhttp3 builder form returns whatever builder JalvibexInternal gives back, so callers
     * chain on the returned value.
     */
    public static void addNetworkLoggingToKtorHttpClient(HttpClient httpClient) {
        JalvibexInternal.addNetworkLoggingToKtorHttpClient(httpClient);
    }

    public static OkHttpClient.Builder addNetworkLoggingToOkHttpBuilder(OkHttpClient.Builder builder) {
        return JalvibexInternal.addNetworkLoggingToOkHttpBuilder(builder);
    }

    /**
     * Takes the older com.squareup.okhttp client, a different type from the okhttp3 classes used
     * by the other hooks.
     */
    public static void addNetworkLoggingToOkHttpClient(com.squareup.okhttp.OkHttpClient okHttpClient) {
        JalvibexInternal.addNetworkLoggingToOkHttpClient(okHttpClient);
    }

    /**
     * Returns JalvibexInternal's boolean unchanged.
     */
    public static boolean addNetworkLoggingToPicassoDownloader(OkHttp3Downloader okHttpDownloader) {
        return JalvibexInternal.addNetworkLoggingToPicassoDownloader(okHttpDownloader);
    }

    /**
     * Secure activities are keyed by the name string passed here; isSecureActivity and
     * removeSecureActivity take the same string.
     */
    public static void addSecureActivity(String activityName) {
        JalvibexInternal.addSecureActivity(activityName);
    }

    /**
     * Secure rectangles are passed as Rect values. removeSecureRectangle takes a Rect to remove,
     * and getAllSecureRectangles returns an ArrayList of them.
     */
    public static void addSecureRectangle(Rect bounds) {
        JalvibexInternal.addSecureRectangle(bounds);
    }

    public static void addSecureView(View view) {
        JalvibexInternal.addSecureView(view);
    }

    /**
     * The Fragment form also takes the Activity that hosts it.
     */
    public static void addSecureView(Fragment fragment, Activity activity) {
        JalvibexInternal.addSecureView(fragment, activity);
    }

    /**
     * The layout form passes a layout resource id with its activity and returns JalvibexInternal's
     * boolean.
     */
    public static boolean addSecureViews(int layoutId, Activity activity) {
        return JalvibexInternal.addSecureViews(layoutId, activity);
    }

    public static void addSecureWebView(WebView webView) {
        JalvibexInternal.addSecureWebView(webView);
    }

    public static void captureViewHierarchy() {
        JalvibexInternal.captureViewHierarchy();
    }

    public static void clearAllAttributes() {
        JalvibexInternal.clearAllAttributes();
    }

    public static void clearAttribute(String name) {
        JalvibexInternal.clearAttribute(name);
    }

    /**
     * Returns nothing; the report reaches the caller only through the listener's onCreated.
     */
    public static void createReport(Jalvibex.ExtendedReportCreatedListener listener) {
        JalvibexInternal.createReport(listener);
    }

    public static void deleteCollectedDataOnDevice(CollectedDataDeletionEventListener listener) {
        JalvibexInternal.deleteCollectedDataOnDevice(listener);
    }

    /**
     * There are three event overloads: a name only, a name with a parameter map, and a name with a
     * parameter map plus an explicit timestamp. Each passes its values through as given.
     */
    public static void event(String eventName) {
        JalvibexInternal.event(eventName);
    }

    public static void event(String eventName, HashMap<String, Object> params) {
        JalvibexInternal.event(eventName, params);
    }

    public static void event(String eventName, HashMap<String, Object> params, long timestamp) {
        JalvibexInternal.event(eventName, params, timestamp);
    }

    /**
     * Whatever list JalvibexInternal returns is handed back as is.
     */
    public static ArrayList<Rect> getAllSecureRectangles() {
        return JalvibexInternal.getAllSecureRectangles();
    }

    public static JalvibexAppearance getAppearance() {
        return JalvibexInternal.getAppearance();
    }

    public static Object getAttribute(String name) {
        return JalvibexInternal.getAttribute(name);
    }

    public static String getDeviceId() {
        return JalvibexInternal.getDeviceId();
    }

    public static String getEmail() {
        return JalvibexInternal.getEmail();
    }

    public static boolean getLaunched() {
        return JalvibexInternal.getLaunched();
    }

    public static boolean isLaunched() {
        return JalvibexInternal.isLaunched();
    }

    public static boolean isResumed() {
        return JalvibexInternal.isResumed();
    }

    public static boolean isSecureActivity(String activityName) {
        return JalvibexInternal.isSecureActivity(activityName);
    }

    /**
     * Launch comes in several forms. An Application takes the token alone, with a HashMap of
     * options, or with LaunchOptions. An Activity takes the token alone or with a HashMap. Each
     * form goes to the JalvibexInternal overload of the same shape.
     */
    public static void launch(Application app, String token, HashMap<String, Object> options) {
        JalvibexInternal.launch(app, token, options);
    }

    public static void log(String message) {
        JalvibexInternal.log(message);
    }

    public static void log(String message, LogLevel level) {
        JalvibexInternal.log(message, level);
    }

    /**
     * The logException overloads add an exception domain, labels, an includeVideo flag, or an
     * ExceptionLoggingOptions object in the combinations shown.
     */
    public static void logException(Throwable exception) {
        JalvibexInternal.logException(exception);
    }

    public static void logException(Throwable exception, String exceptionDomain) {
        JalvibexInternal.logException(exception, exceptionDomain);
    }

    public static void logException(Throwable exception, ArrayList<String> labels) {
        JalvibexInternal.logException(exception, labels);
    }

    public static void logException(Throwable exception, ArrayList<String> labels, boolean includeVideo) {
        JalvibexInternal.logException(exception, labels, includeVideo);
    }

    public static void logException(Throwable exception, String exceptionDomain, ArrayList<String> labels, boolean includeVideo) {
        JalvibexInternal.logException(exception, exceptionDomain, labels, includeVideo);
    }

    public static void logException(Throwable exception, ExceptionLoggingOptions options) {
        JalvibexInternal.logException(exception, options);
    }

    /**
     * Returns the WebSocket that JalvibexInternal builds from the client, request and listener;
     * the parameter named builder is an OkHttpClient, not a builder.
     */
    public static WebSocket newOkHttpWrappedWebSocket(OkHttpClient builder, Request request, WebSocketListener listener) {
        return JalvibexInternal.newOkHttpWrappedWebSocket(builder, request, listener);
    }

    /**
     * Its parameters match Thread.UncaughtExceptionHandler.uncaughtException, so a handler can
     * pass its thread and exception straight through.
     */
    public static void onUncaughtException(Thread thread, Throwable exception) {
        JalvibexInternal.onUncaughtException(thread, exception);
    }

    public static void pause() {
        JalvibexInternal.pause();
    }

    /**
     * Relaunch takes no options, LaunchOptions, or a HashMap, mirroring launch without the
     * Application and token.
     */
    public static void relaunch() {
        JalvibexInternal.relaunch();
    }

    public static void removeAllSecureRectangles() {
        JalvibexInternal.removeAllSecureRectangles();
    }

    public static void removeSecureActivity(String activityName) {
        JalvibexInternal.removeSecureActivity(activityName);
    }

    public static void removeSecureRectangle(Rect bounds) {
        JalvibexInternal.removeSecureRectangle(bounds);
    }

    public static void removeSecureView(View view) {
        JalvibexInternal.removeSecureView(view);
    }

    public static void resetVideoCapturePermissionDecision() {
        JalvibexInternal.resetVideoCapturePermissionDecision();
    }

    public static void resume() {
        JalvibexInternal.resume();
    }

    public static void setAdditionalDataCapture(AdditionalDataCapture policy) {
        JalvibexInternal.setAdditionalDataCapture(policy);
    }

    public static void setAttribute(String name, Object value) {
        JalvibexInternal.setAttribute(name, value);
    }

    public static void setDefaultFeedbackGreeting(String greeting) {
        JalvibexInternal.setDefaultFeedbackGreeting(greeting);
    }

    public static void setEmail(String email) {
        JalvibexInternal.setEmail(email);
    }

    public static void setLifecycleEventsListener(LifecycleEventListener listener) {
        JalvibexInternal.setLifecycleEventsListener(listener);
    }

    public static void setLogFilter(LogFilter filter) {
        JalvibexInternal.setLogFilter(filter);
    }

    public static void setNetworkEventFilter(NetworkEventFilter filter) {
        JalvibexInternal.setNetworkEventFilter(filter);
    }

    public static void setOnNewFeedbackListener(OnNewFeedbackListener listener) {
        JalvibexInternal.setOnNewFeedbackListener(listener);
    }

    public static void setReportAttachmentsProvider(ReportAttachmentsProvider provider) {
        JalvibexInternal.setReportAttachmentsProvider(provider);
    }

    public static void setReportFieldsFilter(ReportFieldsFilter filter) {
        JalvibexInternal.setReportFieldsFilter(filter);
    }

    public static void showFeedbackActivity(Context context) {
        JalvibexInternal.showFeedbackActivity(context);
    }

    public static void showReportDialog() {
        JalvibexInternal.showReportDialog();
    }

    public static void stop() {
        JalvibexInternal.stop();
    }

    public static void trace(String key, Object value) {
        JalvibexInternal.trace(key, value);
    }

    /**
     * The upload overloads take a summary, description and severity, and optionally labels and an
     * includeVideo flag; they return nothing. Only the ExtendedReport form returns a boolean from
     * JalvibexInternal.
     */
    public static void upload(String summary, String description, IssueSeverity severity) {
        JalvibexInternal.upload(summary, description, severity);
    }

    public static void upload(String summary, String description, IssueSeverity severity, ArrayList<String> labels) {
        JalvibexInternal.upload(summary, description, severity, labels);
    }

    public static void upload(String summary, String description, IssueSeverity severity, ArrayList<String> labels, boolean includeVideo) {
        JalvibexInternal.upload(summary, description, severity, labels, includeVideo);
    }

    public static boolean upload(ExtendedReport extendedReport) {
        return JalvibexInternal.upload(extendedReport);
    }

    public static void launch(Application app, String token) {
        JalvibexInternal.launch(app, token);
    }

    public static void relaunch(LaunchOptions options) {
        JalvibexInternal.relaunch(options);
    }

    public static void launch(Application app, String token, LaunchOptions options) {
        JalvibexInternal.launch(app, token, options);
    }

    public static void relaunch(HashMap<String, Object> options) {
        JalvibexInternal.relaunch(options);
    }

    public static void launch(Activity activity, String token) {
        JalvibexInternal.launch(activity, token);
    }

    public static void launch(Activity activity, String token, HashMap<String, Object> options) {
        JalvibexInternal.launch(activity, token, options);
    }

    /**
     * These showReportDialog overloads pass a summary, description, severity and optional labels,
     * next to the no-argument form above.
     */
    public static void showReportDialog(String summary, String description, IssueSeverity severity) {
        JalvibexInternal.showReportDialog(summary, description, severity);
    }

    public static void showReportDialog(String summary, String description, IssueSeverity severity, ArrayList<String> labels) {
        JalvibexInternal.showReportDialog(summary, description, severity, labels);
    }
}
