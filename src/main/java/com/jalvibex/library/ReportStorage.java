/*
 * Stores each report's screenshots as PNG files in a folder named after the report's uuid under
 * the reports folder, and reads them back as mutable bitmaps. Keeps the crash black list as a JSON
 * file holding a signatures array. Failures to write or read are logged, not thrown, so a caller
 * sees a missing screenshot or a null black list instead. The generation counter is read from the
 * preference store.
 */
package com.jalvibex.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.jalvibex.library.resourcestore.PreferenceStore;
import com.jalvibex.library.util.FastFileUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Each report's folder with its screenshots, and the crash black list. Screenshots are written as
 * they are, since reports are not encrypted.
 */
public class ReportStorage {
    private static final String LOG_TAG = "ReportStorage";
    static final String SCREENSHOT = "screenshot.png";
    static final String ANNOTATED_SCREENSHOT = "annotated_screenshot.png";

    private final File reportsFolder;
    private final File blackListFile;
    private final PreferenceStore preferences;

    ReportStorage(File reportsFolder, File blackListFile, PreferenceStore preferences) {
        this.reportsFolder = reportsFolder;
        this.blackListFile = blackListFile;
        this.preferences = preferences;
    }

    /**
     * Only builds the path; the folder is created only when a screenshot is saved.
     */
    public String getDataFolder(String uuid) {
        return new File(reportsFolder, uuid).getPath();
    }

    public void saveScreenshot(String uuid, Bitmap screenshot, String encryptionSessionId) {
        // A null or recycled bitmap writes nothing, and no folder is made for it.
        save(new File(getDataFolder(uuid), SCREENSHOT), screenshot);
    }

    public void saveAnnotatedScreenshot(String uuid, Bitmap screenshot, String encryptionSessionId) {
        save(new File(getDataFolder(uuid), ANNOTATED_SCREENSHOT), screenshot);
    }

    /**
     * Null when no screenshot was saved for this report, or when the file cannot be decoded.
     */
    public Bitmap getScreenshot(String uuid, String encryptionSessionId) {
        return load(new File(getDataFolder(uuid), SCREENSHOT));
    }

    public Bitmap getAnnotatedScreenshot(String uuid, String encryptionSessionId) {
        return load(new File(getDataFolder(uuid), ANNOTATED_SCREENSHOT));
    }

    /**
     * The generation of recording that is running now.
     */
    public int getGeneration() {
        return preferences.getCounter();
    }

    /**
     * Null means either that there is no file or that it could not be read; callers cannot tell
     * the two apart.
     */
    public CrashBlackList loadBlackList() {
        if (!blackListFile.exists()) {
            return null;
        }
        try {
            // The file must hold an object with a signatures array of strings, such as
            // {"signatures":["a","b"]}; any other shape throws into the catch and gives null.
            JSONArray signatures = new JSONObject(FastFileUtils.readString(blackListFile, StandardCharsets.UTF_8)).getJSONArray("signatures");
            CrashBlackList list = new CrashBlackList();
            for (int i = 0; i < signatures.length(); i++) {
                list.signatures.add(signatures.getString(i));
            }
            return list;
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to read the crash black list", e);
            return null;
        }
    }

    public void saveBlackList(CrashBlackList list) {
        try {
            JSONObject obj = new JSONObject().put("signatures", new JSONArray(list.signatures));
            FastFileUtils.ensureParentDirectory(blackListFile, true);
            // Errors are only logged, so the caller gets no sign that the save failed.
            FastFileUtils.writeString(blackListFile, obj.toString(), StandardCharsets.UTF_8, false);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to save the crash black list", e);
        }
    }

    private static void save(File file, Bitmap bitmap) {
        // A recycled bitmap can no longer be compressed, so it is skipped silently, the same as
        // null.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        FastFileUtils.ensureParentDirectory(file, true);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to save " + file, e);
        }
    }

    private static Bitmap load(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // decodeFile returns an immutable bitmap unless this is set, so the option is what lets
        // callers draw into the result.
        options.inMutable = true;
        // decodeFile also returns null for a file it cannot decode, so callers get null in that
        // case too.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath(), options) : null;
    }
}
