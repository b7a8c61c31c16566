/*
 * Builds one JSONObject from a SendBundleInfo in the constructor, and the with methods then add
 * their own top-level keys to it. Each with method returns this, so calls can be chained. Calling
 * one twice replaces its keys, because put overwrites. toJsonObject returns that same object
 * rather than a copy, so a later with call still changes what a caller already holds. Any
 * JSONException from put propagates to the caller.
 */
package com.jalvibex.library.serverapi.data;

import com.jalvibex.library.EventSink;
import com.jalvibex.library.contracts.exchange.NetworkEvent;
import com.jalvibex.library.data.CompositeVideoInfo;
import com.jalvibex.library.data.CrashInfo;
import com.jalvibex.library.data.SendBundleInfo;
import com.jalvibex.library.data.VideoInfoItem;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The server's "create issue" call: the report as JSON, with what the app recorded up to it. The
 * same JSON goes into the report's bundle as report.json.
 */
public class CreateIssueRequest {
    /**
     * What opened the report (a trigger label such as "shake") and the caller's code location.
     */
    public static class Source implements Serializable {
        public final String label;
        /**
         * The constructor leaves this unset. A null origin is dropped from the "source" object,
         * because org.json's put with a null value removes the key.
         */
        public String origin;

        public Source(String label) {
            this.label = label;
        }
    }

    /**
     * The only state: every method writes into this object.
     */
    private final JSONObject json = new JSONObject();

    public CreateIssueRequest(SendBundleInfo info) throws JSONException {
        json.put("uuid", info.getUUID());
        // When Type is null, the "type" key is left out. Summary, description and email work the
        // same way when null.
        json.put("type", info.Type == null ? null : info.Type.name());
        json.put("summary", info.Summary);
        json.put("description", info.Description);
        // Always present; an empty array when there are no labels.
        json.put("labels", info.Labels == null ? new JSONArray() : new JSONArray(info.Labels));
        // The name and the numeric value go in together, and only when a severity is set.
        if (info.Severity != null) {
            json.put("severity", info.Severity.name());
            json.put("severityValue", info.Severity.getValue());
        }
        json.put("email", info.Email);
        json.put("includeVideo", info.IncludeVideo);
        if (info.IssueSource != null) {
            json.put("source", new JSONObject().put("label", info.IssueSource.label).put("origin", info.IssueSource.origin));
        }
        if (info.ScreenshotAttrs != null) {
            json.put("screenshot", new JSONObject().put("width", info.ScreenshotAttrs.Width)
                    .put("height", info.ScreenshotAttrs.Height).put("annotated", info.ScreenshotAttrs.Annotated));
        }
        if (info.CrashInfo != null) {
            json.put("crash", crash(info.CrashInfo));
        }
        if (info.VideoInfo != null) {
            json.put("video", video(info.VideoInfo));
        }
        // Always present; an empty object when no device info was gathered.
        json.put("device", info.DeviceInfo == null ? new JSONObject() : new JSONObject(info.DeviceInfo));
    }

    public CreateIssueRequest withAttributes(Map<String, Object> attributes) throws JSONException {
        JSONObject obj = new JSONObject();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // Each value is stored as its string form, so 3 becomes "3" and null becomes "null".
            obj.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        json.put("attributes", obj);
        return this;
    }

    public CreateIssueRequest withEvents(List<GeneralEvent> events, Map<String, TraceEvent> traces, List<EventSink.LogLine> logs) throws JSONException {
        JSONArray eventArray = new JSONArray();
        for (GeneralEvent event : events) {
            JSONObject obj = new JSONObject().put("name", event.name).put("timestamp", event.timestamp);
            // "params" appears only when the event has a params map.
            if (event.params != null) {
                JSONObject params = new JSONObject();
                for (Map.Entry<String, Object> param : event.params.entrySet()) {
                    params.put(param.getKey(), String.valueOf(param.getValue()));
                }
                obj.put("params", params);
            }
            eventArray.put(obj);
        }
        JSONObject traceObj = new JSONObject();
        for (Map.Entry<String, TraceEvent> trace : traces.entrySet()) {
            // Only each key's latest value is kept, as a string; the TraceEvent's timestamp is not
            // sent.
            traceObj.put(trace.getKey(), String.valueOf(trace.getValue().value));
        }
        JSONArray logArray = new JSONArray();
        for (EventSink.LogLine line : logs) {
            logArray.put(new JSONObject().put("timestamp", line.timestamp).put("level", line.level.name()).put("message", line.message));
        }
        json.put("events", eventArray).put("traces", traceObj).put("logs", logArray);
        return this;
    }

    public CreateIssueRequest withNetworkEvents(List<NetworkEvent> events) throws JSONException {
        JSONArray array = new JSONArray();
        for (NetworkEvent event : events) {
            // The event type passes through String.valueOf, so a null type is sent as "null". A
            // null body or error omits that key.
            JSONObject obj = new JSONObject().put("id", event.getId()).put("timestamp", event.getTimestamp())
                    .put("stage", String.valueOf(event.getEventType())).put("method", event.getMethod()).put("url", event.getUrl())
                    .put("responseCode", event.getResponseCode()).put("statusText", event.getStatusText())
                    .put("mechanism", event.getMechanism()).put("size", event.getSize()).put("body", event.getBody())
                    .put("error", event.getErrorShortMessage());
            // Present only for WebSocket events.
            if (event.getWebSocketEventType() != null) {
                obj.put("webSocket", event.getWebSocketEventType().getValue());
            }
            if (event.getHeaders() != null) {
                obj.put("headers", new JSONObject(event.getHeaders()));
            }
            array.put(obj);
        }
        json.put("network", array);
        return this;
    }

    public CreateIssueRequest withViewHierarchy(String hierarchy) throws JSONException {
        json.put("viewHierarchy", hierarchy);
        return this;
    }

    public JSONObject toJsonObject() {
        return json;
    }

    private static JSONObject crash(CrashInfo crash) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("name", crash.exception.name).put("reason", crash.exception.reason)
                .put("className", crash.exception.exceptionClassName)
                .put("frames", new JSONArray(crash.exception.frames))
                .put("thread", crash.threadName).put("handled", crash.handled).put("ndk", crash.isNdkCrash)
                .put("domain", crash.domain).put("signatures", new JSONArray(crash.signatures))
                .put("timestamp", crash.timestamp).put("buildUuid", crash.uuid)
                .put("minidump", crash.minidumpFile).put("javaThreads", crash.javaThreadsFile);
        return obj;
    }

    private static JSONArray video(CompositeVideoInfo video) throws JSONException {
        JSONArray fragments = new JSONArray();
        for (String key : video.getKeys()) {
            VideoInfoItem item = video.get(key);
            // One fragment per key. The key is reduced to its last path segment, so
            // "/x/y/part1.mp4" gives "part1.mp4".
            fragments.put(item.toJsonObject().put("file", new File(key).getName()));
        }
        return fragments;
    }
}
