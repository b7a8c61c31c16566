package com.jalvibex.library.data;

import com.jalvibex.library.Logger;
import com.jalvibex.library.util.FastFileUtils;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The fragments of the current recording, kept in a file so a restarted process still knows them,
 * with the screen density they were recorded at.
 */
public class PersistentCompositeVideoInfo extends CompositeVideoInfo {
    private static final String LOG_TAG = "PersistentCompositeVideoInfo";

    private final File file;
    private Float screenDensity;

    public PersistentCompositeVideoInfo(File file) {
        this.file = file;
        load();
    }

    /**
     * A copy, in the order the fragments were added.
     */
    public synchronized Set<Map.Entry<String, VideoInfoItem>> getEntries() {
        return new LinkedHashMap<>(items).entrySet();
    }

    public synchronized void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public synchronized Float getScreenDensity() {
        return screenDensity;
    }

    public synchronized void setScreenDensity(Float screenDensity) {
        this.screenDensity = screenDensity;
    }

    @Override
    public synchronized void clear() {
        super.clear();
        save();
    }

    /**
     * Drops the entries whose fragment file no longer exists.
     */
    public synchronized void removeMissing() {
        Iterator<String> keys = items.keySet().iterator();
        while (keys.hasNext()) {
            if (!new File(keys.next()).exists()) {
                keys.remove();
            }
        }
    }

    public synchronized void save() {
        try {
            JSONObject obj = toJsonObject();
            if (screenDensity != null) {
                obj.put("ScreenDensity", screenDensity.doubleValue());
            }
            FastFileUtils.ensureParentDirectory(file, true);
            FastFileUtils.writeString(file, obj.toString(), StandardCharsets.UTF_8, false);
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to save video info", e);
        }
    }

    private void load() {
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject obj = new JSONObject(FastFileUtils.readString(file, StandardCharsets.UTF_8));
            readJson(obj);
            if (obj.has("ScreenDensity")) {
                screenDensity = (float) obj.getDouble("ScreenDensity");
            }
        } catch (Exception e) {
            Logger.error(LOG_TAG, "Failed to load video info", e);
        }
    }
}
