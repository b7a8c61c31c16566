/*
 * Holds one RSS item filled in by Simple XML and carries it between Android components as a
 * Parcelable. Any element missing from the feed leaves its field null, and writeString and
 * readString carry that null through the parcel.
 */
package com.caltavik.newsclientandroid.model_xml;

import android.os.Parcel;
import android.os.Parcelable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One item of the RSS channel. The description is HTML and the date is the RSS pubDate text.
 */
@Root(name = "item", strict = false)
public class NewsItem implements Parcelable {

    @Element(name = "title", required = false)
    private String title;

    @Element(name = "description", required = false)
    private String description;

    @Element(name = "pubDate", required = false)
    private String pubDate;

    /**
     * Simple XML creates instances through this no-argument constructor before setting the
     * annotated fields.
     */
    public NewsItem() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: title, description, pubDate.
     * Changing one order without the other swaps the values.
     */
    protected NewsItem(Parcel in) {
        title = in.readString();
        description = in.readString();
        pubDate = in.readString();
    }

    /**
     * Parcelable requires this CREATOR, which rebuilds each item through the Parcel constructor.
     */
    public static final Creator<NewsItem> CREATOR = new Creator<NewsItem>() {
        @Override
        public NewsItem createFromParcel(Parcel in) {
            return new NewsItem(in);
        }

        @Override
        public NewsItem[] newArray(int size) {
            return new NewsItem[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(pubDate);
    }
}
