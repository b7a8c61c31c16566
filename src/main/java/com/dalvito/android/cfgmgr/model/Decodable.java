package com.dalvito.android.cfgmgr.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A model read from its JSON section of the configuration, with helpers for the value types that
 * org.json has no direct getter for.
 */
public abstract class Decodable {

    public abstract void decode(JSONObject data) throws JSONException;

    /**
     * Returns null for a null array, so callers keep their previous value.
     */
    protected int[] jsonArrayToInt(JSONArray array) throws JSONException {
        if (array == null) {
            return null;
        }
        int[] values = new int[array.length()];
        for (int i = 0; i < values.length; i++) {
            values[i] = array.getInt(i);
        }
        return values;
    }

    protected double decodeDouble(JSONObject data, String key, double fallback) {
        return data.optDouble(key, fallback);
    }
}
