package com.jalvibex.library.data;

import com.jalvibex.library.ScreenOrientation;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One video fragment: when it starts, how long it runs, and how it was recorded.
 */
public class VideoInfoItem implements Serializable {
    public long StartTimestamp;
    public long DurationMs;
    public boolean HasVideo;
    public ScreenOrientation Orientation;
    public DiskMemoryLevel MemoryLevel;

    public VideoInfoItem(long startTimestamp, boolean hasVideo, ScreenOrientation orientation, DiskMemoryLevel memoryLevel) {
        StartTimestamp = startTimestamp;
        HasVideo = hasVideo;
        Orientation = orientation;
        MemoryLevel = memoryLevel;
    }

    public JSONObject toJsonObject() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("StartTimestamp", StartTimestamp);
        obj.put("DurationMs", DurationMs);
        obj.put("HasVideo", HasVideo);
        if (Orientation != null) {
            obj.put("Orientation", Orientation.name());
        }
        if (MemoryLevel != null) {
            obj.put("MemoryLevel", MemoryLevel.name());
        }
        return obj;
    }

    public static VideoInfoItem fromJsonObject(JSONObject obj) {
        VideoInfoItem item = new VideoInfoItem(obj.optLong("StartTimestamp"), obj.optBoolean("HasVideo"),
                obj.has("Orientation") ? ScreenOrientation.valueOf(obj.optString("Orientation")) : null,
                obj.has("MemoryLevel") ? DiskMemoryLevel.valueOf(obj.optString("MemoryLevel")) : null);
        item.DurationMs = obj.optLong("DurationMs");
        return item;
    }
}
