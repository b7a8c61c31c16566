package com.jalvibex.library;

import java.io.File;

public final class VideoFileNames {
    private VideoFileNames() {
    }

    /**
     * A fragment's key is its path; its file name is the last part.
     */
    public static String toFileName(String key) {
        return new File(key).getName();
    }

    public static String getPath(String directory, String fileName) {
        return new File(directory, fileName).getPath();
    }
}
