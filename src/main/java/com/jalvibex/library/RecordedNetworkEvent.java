/*
 * Mutable NetworkEvent that package code fills in field by field and others read through the
 * interface getters. The id and stage are fixed at construction, so a new stage needs a new object
 * that reuses the id. The timestamp is taken when the object is created, not when the request
 * ends.
 */
package com.jalvibex.library;

import com.jalvibex.library.contracts.exchange.NetworkEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * A network event as the library records it.
 */
public class RecordedNetworkEvent implements NetworkEvent {
    final long timestamp = System.currentTimeMillis();
    final String id;
    final NetworkEventStage stage;
    WebSocketEventType webSocketEventType;
    String method;
    String url;
    String body;
    /**
     * getHeaders hands out this map itself, so its callers share it. setHeaders replaces it
     * outright.
     */
    Map<String, String> headers = new HashMap<>();
    String mechanism;
    int responseCode;
    String statusText;
    String errorShortMessage;
    String errorDescription;
    /**
     * -1 means the size is unknown, for example when a response has no body or reports no length.
     */
    long size = -1;
    /**
     * Stays NoData unless package code assigns the field, since the class has no setter for it.
     */
    NetworkBodyAbsenceReason bodyAbsenceReason = NetworkBodyAbsenceReason.NoData;

    RecordedNetworkEvent(String id, NetworkEventStage stage, String mechanism) {
        this.id = id;
        this.stage = stage;
        this.mechanism = mechanism;
    }

    @Override public long getTimestamp() { return timestamp; }
    @Override public String getId() { return id; }
    @Override public NetworkEventStage getEventType() { return stage; }
    @Override public WebSocketEventType getWebSocketEventType() { return webSocketEventType; }
    @Override public String getMethod() { return method; }
    @Override public String getUrl() { return url; }
    @Override public String getBody() { return body; }
    @Override public Map<String, String> getHeaders() { return headers; }
    @Override public String getMechanism() { return mechanism; }
    @Override public int getResponseCode() { return responseCode; }
    @Override public String getStatusText() { return statusText; }
    @Override public String getErrorShortMessage() { return errorShortMessage; }
    @Override public String getErrorDescription() { return errorDescription; }
    @Override public long getSize() { return size; }
    @Override public NetworkBodyAbsenceReason getBodyAbsenceReason() { return bodyAbsenceReason; }
    @Override public void setUrl(String url) { this.url = url; }
    @Override public void setHeaders(Map<String, String> headers) { this.headers = headers; }
    @Override public void setBody(String body) { this.body = body; }
    @Override public void setErrorShortMessage(String message) { this.errorShortMessage = message; }
    @Override public void setErrorDescription(String description) { this.errorDescription = description; }
}
