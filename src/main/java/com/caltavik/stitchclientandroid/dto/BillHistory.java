/*
 * Holds a single date string that moves through a Parcel as one written string and one read
 * string; the public no-argument constructor lets an entry be built empty and then filled through
 * setDate.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One statement in an account's bill history. The date is the server's ISO date-time text of the
 * statement.
 */
public class BillHistory implements Parcelable {
    public static final Parcelable.Creator<BillHistory> CREATOR = new Parcelable.Creator<BillHistory>() {
        public BillHistory createFromParcel(Parcel source) {
            return new BillHistory(source);
        }

        public BillHistory[] newArray(int size) {
            return new BillHistory[size];
        }
    };
    private String date;

    public BillHistory() {
    }

    /**
     * Mirrors writeToParcel by reading back the single string, so a null date comes back as null.
     */
    protected BillHistory(Parcel in) {
        this.date = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.date);
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
