/*
 * Checks what the library records and sends: uncaught and handled exceptions, a crash blacklist,
 * events, logs and attributes, HTTP calls through two OkHttp clients and Ktor, web socket traffic,
 * secure screens left out of screenshots, and deleting on-device data. Each test launches the
 * library with a token and a host screen, makes the app-side calls, and triggers a send. It then
 * finds the issue on the server by summary, using waitFor and helpers shared with
 * JalvibexReportTest. After each test the screens are closed and the library stopped, so the next
 * launch starts anew.
 */
package com.jalvibex.library;

import static com.jalvibex.library.JalvibexReportTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.data.CrashInfo;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import io.ktor.client.HttpClient;
import io.ktor.client.HttpClientKt;
import io.ktor.client.engine.HttpClientEngineBase;
import io.ktor.client.engine.HttpClientEngineConfig;
import io.ktor.client.engine.UtilsKt;
import io.ktor.client.request.HttpRequestBuilder;
import io.ktor.client.request.HttpRequestData;
import io.ktor.client.request.HttpRequestKt;
import io.ktor.client.request.HttpResponseData;
import io.ktor.client.statement.HttpResponse;
import io.ktor.client.statement.HttpStatement;
import io.ktor.http.Headers;
import io.ktor.http.HttpProtocolVersion;
import io.ktor.http.HttpStatusCode;
import io.ktor.util.date.DateJvmKt;
import io.ktor.utils.io.ByteChannelCtorKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import stubs.JalvibexServer;
import stubs.StubServers;

/**
 * What the library records for reports: crashes, handled exceptions, the app's
 * events and network calls, hidden screens, and deleting it all.
 */
@RunWith(RobolectricTestRunner.class)
public class JalvibexCaptureTest {
    /**
     * The same token ExampleApp launches with.
     */
    private static final String TOKEN = "example-app-token";

    @BeforeClass
    public static void startServer() throws Exception {
        StubServers.start();
    }

    /**
     * Runs after every test; stopping the library and idling the looper clears the state a next
     * launch would otherwise find.
     */
    @After
    public void stopLibrary() {
        JalvibexReportTest.closeScreens();
        Jalvibex.stop();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Launch, then open a host screen, then idle: the order every test but the secure-screen one
     * follows.
     */
    private static Activity launch() {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        Activity activity = JalvibexReportTest.hostScreen();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Waits until an issue with that summary reaches the server, then returns it.
     */
    private static JalvibexServer.Issue sent(String summary) throws InterruptedException {
        waitFor(() -> JalvibexReportTest.issueWithSummary(summary) != null);
        return JalvibexReportTest.issueWithSummary(summary);
    }

    @Test
    public void uncaughtExceptionIsSentAsACrash() throws Exception {
        launch();
        // The thread is created but never started; only its name matters, as it becomes the
        // crash's thread field.
        Thread worker = new Thread("checkout-worker");
        // Calls the default handler directly; after launch the resulting issue is a Crash, and the
        // test thread keeps running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(worker, new IllegalArgumentException("bad cart"));

        // The summary is the exception's class name and the description its message.
        JsonObject report = sent("java.lang.IllegalArgumentException").report;
        assertEquals("Crash", report.get("type").getAsString());
        assertEquals("bad cart", report.get("description").getAsString());
        assertEquals("checkout-worker", report.getAsJsonObject("crash").get("thread").getAsString());
        // The crash also marks the preferences as crashed and as a crash during launch.
        assertTrue(JalvibexCore.get().getPreferences().isCrashed());
        assertTrue(JalvibexCore.get().getPreferences().isLaunchCrash());
    }

    @Test
    public void blackListedCrashIsNotSent() throws Exception {
        launch();
        IllegalMonitorStateException known = new IllegalMonitorStateException("known");
        // Signatures come from a CrashInfo for the same exception, so its later report matches the
        // blacklist and is dropped.
        JalvibexCore.get().getCrashManager().addToBlackList(new CrashInfo(Thread.currentThread(), known, false, null).signatures);
        Jalvibex.onUncaughtException(Thread.currentThread(), known);
        // Once the unlisted exception's report arrives, the blacklisted one is checked as never
        // sent.
        Jalvibex.onUncaughtException(Thread.currentThread(), new UnsupportedOperationException("new"));

        sent("java.lang.UnsupportedOperationException");
        assertNull(JalvibexReportTest.issueWithSummary("java.lang.IllegalMonitorStateException"));
    }

    @Test
    public void handledExceptionIsSentAsAnError() throws Exception {
        launch();
        // A handled exception gets a summary prefixed with Handled, type Error and severity
        // Medium.
        Jalvibex.logException(new IllegalStateException("no network"));

        JsonObject report = sent("Handled java.lang.IllegalStateException").report;
        assertEquals("Error", report.get("type").getAsString());
        assertEquals("Medium", report.get("severity").getAsString());
    }

    @Test
    public void handledExceptionCarriesItsOptionsLabelsAndVideoChoice() throws Exception {
        launch();
        ExceptionLoggingOptions options = new ExceptionLoggingOptions();
        options.setLabels(new ArrayList<>(Arrays.asList("checkout", "retry")));
        options.setIncludeVideo(false);
        // The options travel with the report: labels as a JSON array in the given order, and
        // includeVideo as set.
        Jalvibex.logException(new ArithmeticException("rounding"), options);

        JsonObject report = sent("Handled java.lang.ArithmeticException").report;
        assertEquals("[\"checkout\",\"retry\"]", report.get("labels").toString());
        assertFalse(report.get("includeVideo").getAsBoolean());
    }

    @Test
    public void outOfMemoryStopsRecordingBeforeItIsReported() throws Exception {
        launch();
        assertTrue(JalvibexCore.get().isRecording());
        // An OutOfMemoryError passed as handled still stops recording, checked once its report
        // arrives.
        Jalvibex.logException(new OutOfMemoryError("bitmap"));

        sent("Handled java.lang.OutOfMemoryError");
        assertFalse(JalvibexCore.get().isRecording());
    }

    @Test
    public void eventsLogsAttributesAndEmailTravelInTheReport() throws Exception {
        launch();
        HashMap<String, Object> params = new HashMap<>();
        params.put("items", 3);
        Jalvibex.event("checkout", params);
        Jalvibex.trace("cart_total", 42);
        // The filter keeps lines for which it returns true, so the line containing password never
        // reaches logs.
        Jalvibex.setLogFilter(line -> !line.contains("password"));
        Jalvibex.log("payment refused", LogLevel.Warning);
        Jalvibex.log("password is hunter2");
        Jalvibex.setAttribute("plan", "gold");
        Jalvibex.setEmail("user@example.com");
        Jalvibex.upload("With what the app recorded", "", null);

        JsonObject report = sent("With what the app recorded").report;
        assertTrue(report.get("events").toString().contains("{\"name\":\"checkout\""));
        // Event parameters are stored as strings, so the integer 3 appears quoted, as does the
        // trace value 42.
        assertTrue(report.get("events").toString().contains("\"items\":\"3\""));
        assertEquals("42", report.getAsJsonObject("traces").get("cart_total").getAsString());
        assertTrue(report.get("logs").toString().contains("payment refused"));
        assertFalse(report.get("logs").toString().contains("hunter2"));
        assertEquals("gold", report.getAsJsonObject("attributes").get("plan").getAsString());
        assertEquals("user@example.com", report.get("email").getAsString());
        // Cleared so later tests log unfiltered.
        Jalvibex.setLogFilter(null);
    }

    @Test
    public void appsHttpCallsAreRecordedAfterTheFilter() throws Exception {
        launch();
        // Returning null drops an event and returning it keeps it, so calls whose URL contains
        // private go unrecorded.
        Jalvibex.setNetworkEventFilter(event -> event.getUrl().contains("private") ? null : event);
        // Logging is added to an okhttp3 builder here and, below, to an existing client from the
        // com.squareup.okhttp package; both must record.
        OkHttpClient client = Jalvibex.addNetworkLoggingToOkHttpBuilder(new OkHttpClient.Builder()).build();
        try (Response response = client.newCall(new Request.Builder().url("http://localhost:8080/jalvibex/echo?page=1").build()).execute()) {
            assertEquals(200, response.code());
        }
        // The body is closed without being read; whether the call is recorded is decided by the
        // filter.
        client.newCall(new Request.Builder().url("http://localhost:8080/jalvibex/echo?private=1").build()).execute().close();
        com.squareup.okhttp.OkHttpClient client2 = new com.squareup.okhttp.OkHttpClient();
        Jalvibex.addNetworkLoggingToOkHttpClient(client2);
        client2.newCall(new com.squareup.okhttp.Request.Builder().url("http://localhost:8080/jalvibex/echo?page=2").build()).execute().body().close();
        Jalvibex.upload("With network calls", "", null);

        JsonObject report = sent("With network calls").report;
        JsonObject call = null;
        // Looks for the page=1 call in the network array; if several match, the last one is kept.
        for (JsonElement element : report.getAsJsonArray("network")) {
            if (element.getAsJsonObject().get("url").getAsString().endsWith("/jalvibex/echo?page=1")) {
                call = element.getAsJsonObject();
            }
        }
        assertNotNull(call);
        assertEquals("GET", call.get("method").getAsString());
        assertEquals(200, call.get("responseCode").getAsInt());
        // Checks by substring that the second client's call is stored with its url followed
        // directly by responseCode.
        assertTrue(report.get("network").toString().contains("/jalvibex/echo?page=2\",\"responseCode\":200"));
        assertFalse(report.get("network").toString().contains("private"));
        Jalvibex.setNetworkEventFilter(null);
    }

    /**
     * A Ktor engine for the test (no engine artifact is at hand): it makes the call with the JDK's
     * HttpURLConnection.
     */
    private static final class UrlConnectionEngine extends HttpClientEngineBase {
        /**
         * Default engine config, handed back by getConfig.
         */
        private final HttpClientEngineConfig config = new HttpClientEngineConfig();

        UrlConnectionEngine() {
            super("url-connection");
        }

        @Override
        public HttpClientEngineConfig getConfig() {
            return config;
        }

        @Override
        public Object execute(HttpRequestData request, Continuation<? super HttpResponseData> continuation) {
            // Runs the request synchronously on the caller's thread and returns the response
            // instead of suspending; only the URL and method are used, and response headers are
            // left empty.
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection();
                connection.setRequestMethod(request.getMethod().getValue());
                // Reading the input stream sends the request; an error status makes getInputStream
                // throw IOException, rethrown as unchecked.
                byte[] body = connection.getInputStream().readAllBytes();
                // The call context is taken from the continuation, so the response belongs to the
                // running call.
                return new HttpResponseData(HttpStatusCode.Companion.fromValue(connection.getResponseCode()), DateJvmKt.GMTDate(null),
                        Headers.Companion.getEmpty(), HttpProtocolVersion.Companion.getHTTP_1_1(),
                        ByteChannelCtorKt.ByteReadChannel(body, 0, body.length), (CoroutineContext) UtilsKt.callContext((Continuation) continuation));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Test
    public void appsKtorCallsAreRecorded() throws Exception {
        launch();
        // A client on that engine with no further configuration; the lambda returns Unit as the
        // Kotlin signature requires.
        HttpClient client = HttpClientKt.HttpClient(new UrlConnectionEngine(), config -> Unit.INSTANCE);
        Jalvibex.addNetworkLoggingToKtorHttpClient(client);
        HttpRequestBuilder request = new HttpRequestBuilder();
        HttpRequestKt.url(request, "http://localhost:8080/jalvibex/echo?ktor=1");
        // runBlocking drives the suspending execute from Java and waits for the response.
        HttpResponse response = (HttpResponse) BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> new HttpStatement(request, client).execute(continuation));
        assertEquals(200, response.getStatus().getValue());
        Jalvibex.upload("With a Ktor call", "", null);

        assertTrue(sent("With a Ktor call").report.get("network").toString().contains("/jalvibex/echo?ktor=1\",\"responseCode\":200"));
    }

    @Test
    public void appsWebSocketTrafficIsRecorded() throws Exception {
        launch();
        List<String> heard = Collections.synchronizedList(new ArrayList<>());
        // The wrapped socket connects on port 8081; its listener records each message and closes
        // with code 1000 on the first one.
        WebSocket socket = Jalvibex.newOkHttpWrappedWebSocket(new OkHttpClient(), new Request.Builder().url("ws://localhost:8081/").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(text);
                webSocket.close(1000, "done");
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                heard.add("closed " + code);
            }
        });
        socket.send("cart updated");
        // heard is synchronized because the listener's callbacks arrive on OkHttp's threads.
        waitFor(() -> heard.contains("closed 1000"));
        assertEquals(Arrays.asList("cart updated", "closed 1000"), heard);
        Jalvibex.upload("With a web socket", "", null);

        String network = sent("With a web socket").report.get("network").toString();
        // Each of the four web socket event types must appear, and the sent text is stored as a
        // body.
        for (String type : new String[]{"open", "send", "message", "close"}) {
            assertTrue(type, network.contains("\"webSocket\":\"" + type + "\""));
        }
        assertTrue(network.contains("\"body\":\"cart updated\""));
    }

    @Test
    public void secureActivityIsLeftOutOfTheScreenshot() throws Exception {
        Jalvibex.launch(RuntimeEnvironment.getApplication(), TOKEN);
        // The class is marked secure before the host screen opens.
        Jalvibex.addSecureActivity(Activity.class.getName());
        Activity activity = JalvibexReportTest.hostScreen();
        Jalvibex.upload("On a secure screen", "", null);
        // On the secure screen the report has no screenshot.png; once the class is removed, the
        // next report has one.
        assertNull(sent("On a secure screen").files.get("screenshot.png"));

        Jalvibex.removeSecureActivity(activity.getClass().getName());
        Jalvibex.upload("On an open screen", "", null);
        assertNotNull(sent("On an open screen").files.get("screenshot.png"));
    }

    @Test
    public void collectedDataIsDeletedOnlyWhenNotLaunched() throws Exception {
        launch();
        // The library's data directory in the app's files dir, checked empty at the end.
        File data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "jalvibex");
        AtomicReference<Boolean> deleted = new AtomicReference<>();
        // The result comes back through the callback; while the library is launched the delete
        // reports false.
        Jalvibex.deleteCollectedDataOnDevice(deleted::set);
        waitFor(() -> deleted.get() != null);
        assertFalse(deleted.get());

        Jalvibex.stop();
        deleted.set(null);
        Jalvibex.deleteCollectedDataOnDevice(deleted::set);
        waitFor(() -> deleted.get() != null);
        // After stop the delete reports true and the directory has no entries or no longer exists.
        assertTrue(deleted.get());
        String[] left = data.list();
        assertTrue(left == null || left.length == 0);
    }
}
