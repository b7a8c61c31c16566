package com.jalvibex.library;

import com.jalvibex.library.data.PersistentCompositeVideoInfo;
import com.jalvibex.library.util.FastFileUtils;

import java.io.File;
import java.io.IOException;

/**
 * Gives reports their own copies of the video fragments, and keeps the recorded fragment list in
 * step with the files.
 */
public final class CapturedFragmentsManager {
    private static final String LOG_TAG = "CapturedFragmentsManager";
    private static final CapturedFragmentsManager instance = new CapturedFragmentsManager();

    private CapturedFragmentsManager() {
    }

    public static CapturedFragmentsManager getInstance() {
        return instance;
    }

    /**
     * Copies each fragment (a key is its path) into the report's folder; missing ones are skipped.
     */
    public void copyFragments(String uuid, Iterable<String> keys, String dataPath) throws IOException {
        for (String key : keys) {
            File fragment = new File(key);
            if (fragment.exists()) {
                FastFileUtils.copyFile(fragment, new File(dataPath, VideoFileNames.toFileName(key)));
            } else {
                Logger.warn(LOG_TAG, "Fragment " + key + " of report " + uuid + " is gone");
            }
        }
    }

    /**
     * Deletes the report's folder with its copies.
     */
    public void deleteFragments(String uuid) throws IOException {
        FastFileUtils.deleteDirectory(new File(JalvibexCore.get().getStorage().getDataFolder(uuid)));
    }

    /**
     * Forgets recorded fragments whose file is gone.
     */
    public void synchronizeReferences() {
        PersistentCompositeVideoInfo info = JalvibexCore.get().getDisplay();
        if (info != null) {
            info.removeMissing();
            info.save();
        }
    }
}
