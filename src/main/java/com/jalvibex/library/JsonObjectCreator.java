package com.jalvibex.library;

import org.json.JSONObject;

public interface JsonObjectCreator {
    Object create(JSONObject obj);
}
