package com.jalvibex.library;

import com.jalvibex.library.util.FastFileUtils;

import java.io.File;

/**
 * Video fragment files, one folder per generation, named by their start time.
 */
public class VideoFragmentStore {
    private static final String LOG_TAG = "VideoFragmentStore";
    private final File root;
    private volatile long generation = -1;

    VideoFragmentStore(File root) {
        this.root = root;
    }

    public String describeGeneration() {
        File[] files = new File(root, String.valueOf(generation)).listFiles();
        return generation + " (" + (files == null ? 0 : files.length) + " fragments)";
    }

    /**
     * Makes the generation's folder; older generations' folders are deleted.
     */
    public void prepareGeneration(long generation) {
        if (this.generation == generation) {
            return;
        }
        this.generation = generation;
        File[] folders = root.listFiles();
        if (folders != null) {
            for (File folder : folders) {
                if (!folder.getName().equals(String.valueOf(generation))) {
                    try {
                        FastFileUtils.deleteDirectory(folder);
                    } catch (Exception e) {
                        Logger.warn(LOG_TAG, "Failed to delete " + folder);
                    }
                }
            }
        }
        FastFileUtils.createDirectory(new File(root, String.valueOf(generation)).getPath(), true);
    }

    public String getFragmentPath(long timestamp, long generation) {
        return new File(new File(root, String.valueOf(generation)), timestamp + ".mp4").getPath();
    }

    /**
     * Deletes the generation's fragments that started before the time; keepCurrent spares the
     * newest one.
     */
    public void removeFragments(long generation, long beforeTimestamp, boolean keepCurrent) {
        File[] files = new File(root, String.valueOf(generation)).listFiles();
        if (files == null) {
            return;
        }
        File newest = null;
        for (File file : files) {
            if (newest == null || startOf(file) > startOf(newest)) {
                newest = file;
            }
        }
        for (File file : files) {
            if (startOf(file) < beforeTimestamp && !(keepCurrent && file == newest)) {
                if (!file.delete()) {
                    Logger.warn(LOG_TAG, "Failed to delete " + file);
                }
            }
        }
    }

    private static long startOf(File file) {
        try {
            return Long.parseLong(file.getName().replace(".mp4", ""));
        } catch (NumberFormatException e) {
            return Long.MAX_VALUE;
        }
    }
}
