/*
 * Sends JSON posts and raw file uploads over HttpURLConnection, turning any status of 400 or
 * above, or an unparsable answer, into an IOException. Each connection is disconnected in finally,
 * whether the call succeeds or throws. callOffMainThread lets a main-thread caller run these
 * blocking calls on a separate thread and wait for the result.
 */
package com.jalvibex.library;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * JSON over HTTP with the library's server. Its base address is the "ServerUrl" launch option or
 * the manifest meta-data com.jalvibex.android.SERVER_URL.
 */
public final class ServerApi {
    static final String SERVER_URL_META_DATA = "com.jalvibex.android.SERVER_URL";
    /**
     * Applied separately to connecting and to reading, so one call can take about 30 seconds
     * besides writing; callOffMainThread waits twice this value.
     */
    private static final int TIMEOUT_MS = 15000;

    private ServerApi() {
    }

    /**
     * The base address with a trailing slash, or null when none is configured.
     */
    static String resolveBaseUrl(Context context, LaunchOptions options) {
        // The launch option wins; the manifest is read only when that option is null or empty.
        String url = options == null ? null : options.getServerUrl();
        if (StringUtils.isEmpty(url) && context != null) {
            try {
                // With GET_META_DATA, metaData is null when the manifest declares no meta-data,
                // which the line below turns into a null url.
                ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                url = ai.metaData == null ? null : ai.metaData.getString(SERVER_URL_META_DATA);
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        // Ensures a trailing slash, so "api" becomes "api/" and paths can be appended directly.
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Posts the body and returns the answer; an HTTP error status throws.
     */
    public static JSONObject post(String url, JSONObject body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                // The stream is closed before getResponseCode, so the body is complete when the
                // response is awaited.
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Status 400 and up throws before any body is read; lower codes go on to read the
            // input stream.
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                String text = Closer.readString(in, StandardCharsets.UTF_8);
                // An empty answer becomes an empty object instead of a parse error.
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
        } catch (org.json.JSONException e) {
            throw new IOException("Bad answer from " + url, e);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Posts the file's bytes; an HTTP error status throws.
     */
    public static void upload(String url, java.io.File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // The length is fixed in advance so the body streams without being buffered whole; the
            // bytes copied must match it, so the file must not change during the upload.
            connection.setFixedLengthStreamingMode(file.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream(); InputStream in = new java.io.FileInputStream(file)) {
                Closer.copy(in, out);
            }
            int code = connection.getResponseCode();
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Network calls may not run on the main thread: there the call runs on its own thread and is
     * waited for.
     */
    static <T> T callOffMainThread(Callable<T> call) throws Exception {
        // Off the main thread, the call runs directly on the caller's thread.
        if (!MainThread.isMainThread()) {
            return call.call();
        }
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task, "JalvibexServer").start();
        // Blocks the main thread for up to 30 seconds; a timeout throws TimeoutException, and an
        // exception from the call arrives wrapped in ExecutionException.
        return task.get(TIMEOUT_MS * 2L, TimeUnit.MILLISECONDS);
    }
}
