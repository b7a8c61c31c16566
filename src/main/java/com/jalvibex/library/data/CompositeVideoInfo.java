package com.jalvibex.library.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The video fragments a report carries, keyed by fragment path, with the pixel stride they were
 * recorded at.
 */
public class CompositeVideoInfo implements Serializable {
    protected final LinkedHashMap<String, VideoInfoItem> items = new LinkedHashMap<>();
    protected int pixelStride;

    protected CompositeVideoInfo() {
    }

    /**
     * A snapshot of the other info.
     */
    public CompositeVideoInfo(CompositeVideoInfo other) {
        synchronized (other) {
            items.putAll(other.items);
            pixelStride = other.pixelStride;
        }
    }

    /**
     * A copy, so callers may put and remove while walking it.
     */
    public synchronized List<String> getKeys() {
        return new ArrayList<>(items.keySet());
    }

    public synchronized VideoInfoItem get(String key) {
        return items.get(key);
    }

    public synchronized void put(String key, VideoInfoItem item) {
        items.put(key, item);
    }

    public synchronized void remove(String key) {
        items.remove(key);
    }

    public synchronized void clear() {
        items.clear();
    }

    public synchronized int getPixelStride() {
        return pixelStride;
    }

    public synchronized JSONObject toJsonObject() throws JSONException {
        JSONObject fragments = new JSONObject();
        for (Map.Entry<String, VideoInfoItem> entry : items.entrySet()) {
            fragments.put(entry.getKey(), entry.getValue().toJsonObject());
        }
        JSONObject obj = new JSONObject();
        obj.put("Fragments", fragments);
        obj.put("PixelStride", pixelStride);
        return obj;
    }

    public static CompositeVideoInfo fromJsonObject(JSONObject obj) throws JSONException {
        CompositeVideoInfo info = new CompositeVideoInfo();
        info.readJson(obj);
        return info;
    }

    protected void readJson(JSONObject obj) throws JSONException {
        JSONObject fragments = obj.optJSONObject("Fragments");
        if (fragments != null) {
            Iterator<String> keys = fragments.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                items.put(key, VideoInfoItem.fromJsonObject(fragments.getJSONObject(key)));
            }
        }
        pixelStride = obj.optInt("PixelStride");
    }
}
