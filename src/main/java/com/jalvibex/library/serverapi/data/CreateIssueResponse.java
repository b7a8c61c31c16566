/*
 * Converts the server's create-issue reply between a JSONObject and two string fields under the
 * keys IssueId and UploadUrl. The two methods read and write the same keys, so a reply survives a
 * round trip through toJsonObject and fromJsonObject.
 */
package com.jalvibex.library.serverapi.data;

import org.json.JSONObject;

/**
 * The server's answer to "create issue": the issue's id and where its bundle goes.
 */
public class CreateIssueResponse {
    public String IssueId;
    public String UploadUrl;

    public static CreateIssueResponse fromJsonObject(JSONObject obj) {
        CreateIssueResponse response = new CreateIssueResponse();
        // A missing key leaves the field null, which toJsonObject then leaves out, since
        // org.json's put removes a key when given null.
        response.IssueId = obj.optString("IssueId", null);
        response.UploadUrl = obj.optString("UploadUrl", null);
        return response;
    }

    public JSONObject toJsonObject() {
        JSONObject obj = new JSONObject();
        // On Android's org.json, put declares a checked JSONException, so the catch is required;
        // any failure is ignored and the object keeps whatever keys were put before it.
        try {
            obj.put("IssueId", IssueId);
            obj.put("UploadUrl", UploadUrl);
        } catch (Exception ignored) {
        }
        return obj;
    }
}
