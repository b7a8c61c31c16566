package com.caltavik.sdkcore.ui.widget.carousel.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One slide of the feed, {"image": url, "link": url}. The other fields are set while downloading
 * and kept in the preferences cache.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SlideEntry {
    private String image;
    private String link;
    private int index;
    private boolean first;
    private boolean hasError;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public boolean hasError() {
        return hasError;
    }

    public void setHasError(boolean hasError) {
        this.hasError = hasError;
    }
}
