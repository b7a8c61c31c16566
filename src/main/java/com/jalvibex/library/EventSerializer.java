package com.jalvibex.library;

import com.jalvibex.library.data.SkipFrameEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording's timeline: fragment starts, capture stops and stretches of skipped frames.
 */
public class EventSerializer {
    private static final int MAX_ENTRIES = 1000;

    /**
     * One entry of the timeline; path is set for fragment starts.
     */
    public static class Entry {
        public final String type;
        public final long timestamp;
        public final String path;

        Entry(String type, long timestamp, String path) {
            this.type = type;
            this.timestamp = timestamp;
            this.path = path;
        }
    }

    private final ArrayList<Entry> entries = new ArrayList<>();

    public void addSkipFrameEvent(SkipFrameEvent event) {
        add(new Entry(event.EventType == SkipFrameEvent.Type.Start ? "skip_start" : "skip_end", event.Timestamp, null));
    }

    public void onCaptureStopped(long timestamp) {
        add(new Entry("capture_stopped", timestamp, null));
    }

    /**
     * The first fragment of a recording drops the timeline of the one before.
     */
    public synchronized void onFragmentStarted(String path, long timestamp, boolean first) {
        if (first) {
            entries.clear();
        }
        add(new Entry("fragment_started", timestamp, path));
    }

    public synchronized List<Entry> getEntries() {
        return new ArrayList<>(entries);
    }

    private synchronized void add(Entry entry) {
        if (entries.size() >= MAX_ENTRIES) {
            entries.remove(0);
        }
        entries.add(entry);
    }
}
