package com.jalvibex.library;

import android.util.Log;

import com.jalvibex.library.contracts.types.LogLevel;
import com.jalvibex.library.serverapi.data.event.GeneralEvent;
import com.jalvibex.library.serverapi.data.event.TraceEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Collects what the app records for the next report (events, traces, log lines) and tells the
 * observers of app state changes. The oldest entries go beyond MAX_ENTRIES.
 */
public class EventSink {
    private static final int MAX_ENTRIES = 1000;

    /**
     * Whether the app has a started activity.
     */
    public enum AppState {
        Background,
        Foreground;

        public static AppState parse(String value) {
            for (AppState state : values()) {
                if (state.name().equalsIgnoreCase(value)) {
                    return state;
                }
            }
            return null;
        }
    }

    /**
     * A log line with its level and time.
     */
    public static class LogLine {
        public final long timestamp = System.currentTimeMillis();
        public final LogLevel level;
        public final String message;

        LogLine(LogLevel level, String message) {
            this.level = level;
            this.message = message;
        }
    }

    private final ArrayList<GeneralEvent> events = new ArrayList<>();
    private final LinkedHashMap<String, TraceEvent> traces = new LinkedHashMap<>();
    private final ArrayList<LogLine> logs = new ArrayList<>();
    private final CopyOnWriteArrayList<EventsStateProvider> components = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<AppStateObserver> observers = new CopyOnWriteArrayList<>();
    private volatile boolean paused;
    private String videoName;

    public synchronized void addEvent(GeneralEvent event) {
        if (!paused && event != null && event.name != null) {
            trim(events).add(event);
        }
    }

    public synchronized void addTrace(String key, TraceEvent trace) {
        if (!paused && key != null) {
            if (!traces.containsKey(key) && traces.size() >= MAX_ENTRIES) {
                traces.remove(traces.keySet().iterator().next());
            }
            traces.put(key, trace);
        }
    }

    public void log(String message) {
        logWithLevel(message, LogLevel.Info);
    }

    /**
     * Lines the log filter refuses are left out.
     */
    public synchronized void logWithLevel(String message, LogLevel level) {
        if (paused || message == null || !LifecycleTracker.create().accept(message)) {
            return;
        }
        LogLevel lineLevel = level == null ? LogLevel.Info : level;
        trim(logs).add(new LogLine(lineLevel, message));
        Log.println(lineLevel.getValue(), "Jalvibex", message);
    }

    public void addComponent(EventsStateProvider component) {
        components.addIfAbsent(component);
    }

    public void addObserver(AppStateObserver observer) {
        observers.add(observer);
    }

    /**
     * Records the app state change and tells the observers as an "app_state" event.
     */
    public void addAppState(AppState state) {
        addEvent(new GeneralEvent().withName("app_state").withParams(new HashMap<>(java.util.Collections.singletonMap("state", (Object) state.name()))));
        for (AppStateObserver observer : observers) {
            observer.onEvent("app_state", state);
        }
    }

    /**
     * Nothing is recorded while paused.
     */
    public void setRecording(boolean paused) {
        this.paused = paused;
    }

    /**
     * Closes the recorded stretch at the named video: entries from before the time are dropped
     * when restarting.
     */
    public synchronized void finish(String videoName, long timestamp, boolean restart) {
        this.videoName = videoName;
        if (restart) {
            events.removeIf(event -> event.timestamp < timestamp);
            logs.removeIf(line -> line.timestamp < timestamp);
        }
    }

    /**
     * The states the components report, later ones overwriting earlier keys.
     */
    public HashMap getEventsState() {
        HashMap state = new HashMap();
        for (EventsStateProvider component : components) {
            HashMap part = component.getEventsState();
            if (part != null) {
                state.putAll(part);
            }
        }
        return state;
    }

    public synchronized List<GeneralEvent> getEvents() {
        return new ArrayList<>(events);
    }

    public synchronized HashMap<String, TraceEvent> getTraces() {
        return new HashMap<>(traces);
    }

    public synchronized List<LogLine> getLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized String getVideoName() {
        return videoName;
    }

    private static <T> ArrayList<T> trim(ArrayList<T> list) {
        if (list.size() >= MAX_ENTRIES) {
            list.remove(0);
        }
        return list;
    }
}
