package com.jalvibex.library;

import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.util.FastFileUtils;

import java.io.File;

/**
 * All the library keeps on disk. Its counter numbers the generations of recording: each restart
 * of capture begins a new one.
 */
public class DataStore {
    private final File root;
    private final PreferenceStore preferences;

    DataStore(File root, PreferenceStore preferences) {
        this.root = root;
        this.preferences = preferences;
    }

    /**
     * Deletes every file the library wrote.
     */
    public void clearData() {
        FastFileUtils.deleteContentsQuietly(root);
    }

    /**
     * Begins the next generation of recording.
     */
    public void reset() {
        preferences.setCounter(preferences.getCounter() + 1);
    }

    public int getCounter() {
        return preferences.getCounter();
    }

    public String getCrashesFolder() {
        return new File(root, "crashes").getPath();
    }

    /**
     * The reports waiting to be sent.
     */
    public File getQueueFile() {
        return new File(root, "queue.json");
    }

    public String createVideoName(long timestamp, int counter) {
        return "video_" + counter + "_" + timestamp;
    }
}
