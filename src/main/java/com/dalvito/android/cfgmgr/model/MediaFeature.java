/*
 * A feature that adds five social-media profile URLs to the base Feature settings, reads them from
 * the same JSON object, and appends them to the base toString output.
 */
package com.dalvito.android.cfgmgr.model;

import org.json.JSONObject;

public class MediaFeature extends Feature {

    private String facebookURL;
    private String twitterURL;
    private String instagramURL;
    private String youtubeURL;
    private String linkedinURL;

    /**
     * Adds the URL fields after the base fields; a URL that was never set prints as "null" inside
     * quotes.
     */
    @Override
    public String toString() {
        return super.toString() +
                ", \"facebookURL\":" + '"' + facebookURL + '"' +
                ", \"twitterURL\":" + '"' + twitterURL + '"' +
                ", \"instagramURL\":" + '"' + instagramURL + '"' +
                ", \"youtubeURL\":" + '"' + youtubeURL + '"' +
                ", \"linkedinURL\":" + '"' + linkedinURL + '"';
    }

    /**
     * Runs the base decode first so url and the disabled settings are set the same way for every
     * feature type.
     */
    @Override
    public void decode(JSONObject root) {
        super.decode(root);
        if (root != null) {
            // isNull is true both for an absent key and for JSON null, so either case keeps the
            // current URL. The optString branch is reached only for a value that is present and
            // not null, and optString returns it as a string.
            facebookURL = root.isNull("facebookURL") ? facebookURL : root.optString("facebookURL", facebookURL);
            twitterURL = root.isNull("twitterURL") ? twitterURL : root.optString("twitterURL", twitterURL);
            instagramURL = root.isNull("instagramURL") ? instagramURL : root.optString("instagramURL", instagramURL);
            youtubeURL = root.isNull("youtubeURL") ? youtubeURL : root.optString("youtubeURL", youtubeURL);
            linkedinURL = root.isNull("linkedinURL") ? linkedinURL : root.optString("linkedinURL", youtubeURL);
        }
    }

    public String getFacebookURL() {
        return facebookURL;
    }

    public String getInstagramURL() {
        return instagramURL;
    }


    public String getLinkedinURL() {
        return linkedinURL;
    }

    public String getTwitterURL() {
        return twitterURL;
    }

    public String getYoutubeURL() {
        return youtubeURL;
    }

    public void setFacebookURL(String facebookURL) {
        this.facebookURL = facebookURL;
    }

    public void setInstagramURL(String instagramURL) {
        this.instagramURL = instagramURL;
    }

    public void setLinkedinURL(String linkedinURL) {
        this.linkedinURL = linkedinURL;
    }

    public void setTwitterURL(String twitterURL) {
        this.twitterURL = twitterURL;
    }

    public void setYoutubeURL(String youtubeURL) {
        this.youtubeURL = youtubeURL;
    }
}
