/*
 * Holds a feature's base settings (a url, a disabled flag and its message), decoded from one JSON
 * object, and keeps that object so other keys can be looked up by name.
 */
package com.dalvito.android.cfgmgr.model;

import org.json.JSONObject;

public class Feature extends Decodable {
    public Feature() {

    }

    public Feature(boolean disabled, String disabledMessage, String url) {
        this.disabled = disabled;
        this.disabledMessage = disabledMessage;
        this.url = url;
    }

    private boolean disabled;
    private String disabledMessage;
    private String url;

    /**
     * The last object passed to decode. It is null before the first decode, which sends
     * getValueForKey into its catch.
     */
    JSONObject root;

    /**
     * Returns an empty string, after printing the stack trace, when decode has not run or
     * getString throws for the key.
     */
    public String getValueForKey(String key) {
        try {
            return root.getString(key);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public String toString() {
        return
                "\"url\":" + '"' + url + '"' +
                        ", \"disabled\":" + '"' + disabled + '"' +
                        ", \"disabledMessage\":" + '"' + disabledMessage + '"';
    }

    /**
     * Each field falls back to its current value, so keys missing from root leave earlier settings
     * as they are, while root itself replaces any earlier object.
     */
    @Override
    public void decode(JSONObject root) {
        this.root = root;
        setUrl(root.optString("url", url));
        setDisabled(root.optBoolean("disabled", disabled));
        setDisabledMessage(root.optString("disabledMessage", disabledMessage));
    }

    public String getDisabledMessage() {
        return disabledMessage;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public void setDisabledMessage(String disabledMessage) {
        this.disabledMessage = disabledMessage;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
