/*
 * Collects network events into one process-wide, bounded list that readers copy out. Web socket
 * open, message, send, close and failure callbacks are among the events it turns in. Each event
 * first passes the optional NetworkEventFilter, which may replace the event or drop it by
 * returning null. An event is then kept only after init and while the Component pause/resume calls
 * leave recording on. The list is guarded by its own lock, while the filter and the flags are
 * volatile fields read without it.
 */
package com.jalvibex.library;

import com.jalvibex.library.contracts.exchange.NetworkEvent;
import com.jalvibex.library.network.NetworkEventFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Response;

/**
 * Keeps the network events recorded for the next report, after the app's filter, and hears the
 * wrapped web sockets.
 */
public final class InstanceHolder implements Component {
    /**
     * At the cap the oldest event is dropped before each add, so the list never holds more than
     * 500.
     */
    private static final int MAX_EVENTS = 500;
    /**
     * The single instance: create hands this back instead of building a new one, so every caller
     * shares one event list.
     */
    private static final InstanceHolder instance = new InstanceHolder();

    private final ArrayList<NetworkEvent> events = new ArrayList<>();
    private volatile NetworkEventFilter filter;
    private volatile boolean initialized;
    private volatile boolean recording = true;

    private InstanceHolder() {
    }

    public static InstanceHolder create() {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void init() {
        initialized = true;
    }

    public void setFilter(NetworkEventFilter filter) {
        this.filter = filter;
    }

    /**
     * Events are kept once network logging is on and while capture runs.
     */
    void record(NetworkEvent event) {
        // The volatile filter is read once, so the null check and the call use the same filter
        // even if setFilter runs meanwhile.
        NetworkEventFilter current = filter;
        NetworkEvent kept = current == null ? event : current.filter(event);
        // The filter runs before the state checks, so it is also called for events that are then
        // discarded.
        if (kept == null || !initialized || !recording) {
            return;
        }
        synchronized (events) {
            if (events.size() >= MAX_EVENTS) {
                // ArrayList.remove(0) shifts every remaining element, so each add at the cap moves
                // up to 499 references.
                events.remove(0);
            }
            events.add(kept);
        }
    }

    public List<NetworkEvent> getEvents() {
        synchronized (events) {
            // Returns a snapshot copy, so callers can iterate it while new events are still
            // recorded.
            return new ArrayList<>(events);
        }
    }

    public void onOpened(String socketId, Response response) {
        RecordedNetworkEvent event = webSocketEvent(socketId, NetworkEvent.WebSocketEventType.Open);
        if (response != null) {
            event.url = response.request().url().toString();
            event.responseCode = response.code();
            event.statusText = response.message();
        }
        record(event);
    }

    public void onMessageReceived(String socketId, String text) {
        RecordedNetworkEvent event = webSocketEvent(socketId, NetworkEvent.WebSocketEventType.Message);
        event.body = text;
        // Size is the text's char count, not its encoded byte length; a null text gives 0.
        event.size = text == null ? 0 : text.length();
        record(event);
    }

    public void onMessageSent(String socketId, String text) {
        RecordedNetworkEvent event = webSocketEvent(socketId, NetworkEvent.WebSocketEventType.Send);
        event.body = text;
        event.size = text == null ? 0 : text.length();
        record(event);
    }

    public void onClosed(String socketId, int code, String reason) {
        RecordedNetworkEvent event = webSocketEvent(socketId, NetworkEvent.WebSocketEventType.Close);
        event.responseCode = code;
        event.statusText = reason;
        record(event);
    }

    public void onFailure(String socketId, Throwable error, Response response) {
        RecordedNetworkEvent event = webSocketEvent(socketId, NetworkEvent.WebSocketEventType.Error);
        // The short message is only the error's simple class name, for example
        // SocketTimeoutException; the description carries its message.
        event.errorShortMessage = error == null ? null : error.getClass().getSimpleName();
        event.errorDescription = error == null ? null : error.getMessage();
        if (response != null) {
            event.responseCode = response.code();
        }
        record(event);
    }

    private static RecordedNetworkEvent webSocketEvent(String socketId, NetworkEvent.WebSocketEventType type) {
        RecordedNetworkEvent event = new RecordedNetworkEvent(socketId, NetworkEvent.NetworkEventStage.WebSocket, "okhttp3");
        event.webSocketEventType = type;
        return event;
    }

    @Override
    public void resume() {
        recording = true;
    }

    @Override
    public void pause() {
        recording = false;
    }

    @Override
    public HashMap getState() {
        return null;
    }
}
