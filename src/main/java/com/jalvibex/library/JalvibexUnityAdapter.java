package com.jalvibex.library;

import com.jalvibex.library.serverapi.data.event.TraceEvent;

import java.util.HashMap;

/**
 * Bridge to a game engine wrapper: it keeps the traces the wrapper sets, which join each report's
 * events state, and tells the wrapper when recording starts.
 */
public final class JalvibexUnityAdapter {
    private static final HashMap<String, TraceEvent> events = new HashMap<>();
    private static volatile boolean recordingStarted;
    private static volatile boolean videoReady;

    private JalvibexUnityAdapter() {
    }

    public static synchronized void setEventState(String key, Object value) {
        events.put(key, new TraceEvent().withValue(value));
    }

    /**
     * The wrapper's traces, or null when it set none.
     */
    public static synchronized HashMap<String, TraceEvent> getEventsState() {
        return events.isEmpty() ? null : new HashMap<>(events);
    }

    public static void onRecordingStarted(boolean ready) {
        recordingStarted = true;
        videoReady = ready;
    }

    public static boolean isRecordingStarted() {
        return recordingStarted;
    }

    public static boolean isVideoReady() {
        return videoReady;
    }
}
