package com.jalvibex.library;

import org.json.JSONObject;

public interface JsonSerializable {
    JSONObject toJsonObject();
}
