/*
 * Records traffic from OkHttp 3, OkHttp 2, Picasso's OkHttp3 downloader, Ktor and OkHttp web
 * sockets as network events. Each path creates an event with started(), fills in the response and
 * passes it to InstanceHolder.create().record. On an IOException, failed() records a separate
 * error event under the same id, and the exception is rethrown. The OkHttp interceptors are single
 * static instances, so the add methods can spot a client that already has one.
 */
package com.jalvibex.library;

import com.jalvibex.library.contracts.exchange.NetworkEvent;
import com.squareup.picasso.OkHttp3Downloader;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.UUID;

import io.ktor.client.HttpClient;
import io.ktor.client.statement.HttpReceivePipeline;
import kotlin.Unit;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Hooks the app's HTTP clients so each call is recorded as a network event: method, URL, status,
 * headers and size, or the error.
 */
public final class NetworkInterceptors {
    private static final String LOG_TAG = "NetworkInterceptors";

    private NetworkInterceptors() {
    }

    /**
     * Waits for the response, then copies its code, message, headers and body length into the
     * event. A missing body gives -1. Each header name stores only the one value response.header
     * returns.
     */
    private static final Interceptor OKHTTP3 = chain -> {
        Request request = chain.request();
        RecordedNetworkEvent event = started(request.method(), request.url().toString(), "okhttp3");
        try {
            Response response = chain.proceed(request);
            event.responseCode = response.code();
            event.statusText = response.message();
            for (String name : response.headers().names()) {
                event.headers.put(name, response.header(name));
            }
            event.size = response.body() == null ? -1 : response.body().contentLength();
            InstanceHolder.create().record(event);
            return response;
        } catch (IOException e) {
            failed(event, e);
            throw e;
        }
    };

    /**
     * Takes the same steps as the OkHttp 3 interceptor, for the older com.squareup.okhttp client.
     */
    private static final com.squareup.okhttp.Interceptor OKHTTP2 = chain -> {
        com.squareup.okhttp.Request request = chain.request();
        RecordedNetworkEvent event = started(request.method(), request.urlString(), "okhttp2");
        try {
            com.squareup.okhttp.Response response = chain.proceed(request);
            event.responseCode = response.code();
            event.statusText = response.message();
            for (String name : response.headers().names()) {
                event.headers.put(name, response.header(name));
            }
            event.size = response.body() == null ? -1 : response.body().contentLength();
            InstanceHolder.create().record(event);
            return response;
        } catch (IOException e) {
            failed(event, e);
            throw e;
        }
    };

    /**
     * The stage is set to RequestCompleted before the call runs. The random UUID lets failed() tie
     * its error event to this request.
     */
    private static RecordedNetworkEvent started(String method, String url, String mechanism) {
        RecordedNetworkEvent event = new RecordedNetworkEvent(UUID.randomUUID().toString(), NetworkEvent.NetworkEventStage.RequestCompleted, mechanism);
        event.method = method;
        event.url = url;
        return event;
    }

    /**
     * Builds a new event because the stage is final. Only the id, method, URL and mechanism carry
     * over, and the exception's simple class name becomes the short message.
     */
    private static void failed(RecordedNetworkEvent event, Exception e) {
        RecordedNetworkEvent error = new RecordedNetworkEvent(event.id, NetworkEvent.NetworkEventStage.RequestErrored, event.mechanism);
        error.method = event.method;
        error.url = event.url;
        error.errorShortMessage = e.getClass().getSimpleName();
        error.errorDescription = e.getMessage();
        InstanceHolder.create().record(error);
    }

    /**
     * The contains check stops repeated calls on one builder from adding the interceptor twice.
     */
    public static OkHttpClient.Builder addToOkHttpBuilder(OkHttpClient.Builder builder) {
        if (!builder.interceptors().contains(OKHTTP3)) {
            builder.addInterceptor(OKHTTP3);
        }
        return builder;
    }

    public static void addToOkHttpClient(com.squareup.okhttp.OkHttpClient client) {
        if (!client.interceptors().contains(OKHTTP2)) {
            client.interceptors().add(OKHTTP2);
        }
    }

    /**
     * The downloader's client is replaced by one with the interceptor; false when it can't be.
     */
    public static boolean addToPicassoDownloader(OkHttp3Downloader downloader) {
        try {
            // findField also searches superclasses, so a client field declared in a parent class
            // is still found.
            Field field = ReflectionUtils.findField(OkHttp3Downloader.class, "client");
            field.setAccessible(true);
            Object client = field.get(downloader);
            if (!(client instanceof OkHttpClient)) {
                return false;
            }
            // newBuilder keeps the current client's settings, and the rebuilt client replaces the
            // one the downloader holds.
            field.set(downloader, addToOkHttpBuilder(((OkHttpClient) client).newBuilder()).build());
            return true;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to add network logging to the Picasso downloader", e);
            return false;
        }
    }

    /**
     * Records each response the client receives.
     */
    public static void addToKtorClient(HttpClient client) {
        // Runs after the receive phase and records only the method, URL and status, with no
        // headers or size.
        client.getReceivePipeline().intercept(HttpReceivePipeline.Phases.getAfter(), (context, response, continuation) -> {
            RecordedNetworkEvent event = started(response.getCall().getRequest().getMethod().getValue(),
                    response.getCall().getRequest().getUrl().toString(), "ktor");
            event.responseCode = response.getStatus().getValue();
            event.statusText = response.getStatus().getDescription();
            InstanceHolder.create().record(event);
            return Unit.INSTANCE;
        });
    }

    public static WebSocket newWebSocket(OkHttpClient client, Request request, WebSocketListener listener) {
        LoggingWebSocket socket = new LoggingWebSocket();
        socket.setListener(listener);
        // The real socket is built with the wrapper's internal listener, so its callbacks reach
        // the wrapper that holds the caller's listener. The wrapper, not the raw socket, is
        // returned.
        socket.setDelegate(client.newWebSocket(request, socket.getInternalListener()));
        return socket;
    }
}
