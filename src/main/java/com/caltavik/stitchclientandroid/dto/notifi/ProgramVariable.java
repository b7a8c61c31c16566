/*
 * Carries a program setting's key, label, units, data and display types and its text bounds
 * through a Parcel, all as plain strings. No field needs a presence flag, because writeString and
 * readString keep a null string null.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One setting of a program. dataType "INTEGER" with displayType "time" is edited as a number
 * between minValue and maxValue, which come as text.
 */
public class ProgramVariable implements Parcelable {
    /**
     * Programs rebuild their variable lists through this CREATOR, which readList finds through
     * ProgramVariable's class loader.
     */
    public static final Parcelable.Creator<ProgramVariable> CREATOR = new Parcelable.Creator<ProgramVariable>() {
        public ProgramVariable createFromParcel(Parcel source) {
            return new ProgramVariable(source);
        }

        public ProgramVariable[] newArray(int size) {
            return new ProgramVariable[size];
        }
    };
    private String key;
    private String label;
    private String units;
    private String dataType;
    private String displayType;
    private String minValue;
    private String maxValue;

    /**
     * Reads the seven strings in writeToParcel's order; a new field must go in at the same
     * position in both methods, or every later field shifts.
     */
    protected ProgramVariable(Parcel in) {
        this.key = in.readString();
        this.label = in.readString();
        this.units = in.readString();
        this.dataType = in.readString();
        this.displayType = in.readString();
        // The bounds are kept as the text received, neither checked nor parsed, so minValue or
        // maxValue may be null or non-numeric.
        this.minValue = in.readString();
        this.maxValue = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.key);
        dest.writeString(this.label);
        dest.writeString(this.units);
        dest.writeString(this.dataType);
        dest.writeString(this.displayType);
        dest.writeString(this.minValue);
        dest.writeString(this.maxValue);
    }

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getUnits() {
        return units;
    }

    public String getDataType() {
        return dataType;
    }

    public String getDisplayType() {
        return displayType;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }
}
