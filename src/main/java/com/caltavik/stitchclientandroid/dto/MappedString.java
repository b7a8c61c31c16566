/*
 * Pairs an int qualifierCode with a String qualifierBody and parcels both, the int first and then
 * the string, and the Parcel constructor reads them back in that order.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class MappedString implements Parcelable {

    /**
     * Android finds this field by name. createFromParcel delegates to the Parcel constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<MappedString> CREATOR = new Parcelable.Creator<MappedString>() {
        @Override
        public MappedString createFromParcel(Parcel source) {
            return new MappedString(source);
        }

        @Override
        public MappedString[] newArray(int size) {
            return new MappedString[size];
        }
    };

    private int qualifierCode;
    private String qualifierBody;

    /**
     * Leaves qualifierCode at 0 and qualifierBody null until the setters are called.
     */
    public MappedString() {
        super();
    }

    public MappedString(int qualifierCode, String qualifierBody) {
        super();
        this.qualifierCode = qualifierCode;
        this.qualifierBody = qualifierBody;
    }

    protected MappedString(Parcel in) {
        this.qualifierCode = in.readInt();
        this.qualifierBody = in.readString();
    }

    public String getQualifierBody() {
        return qualifierBody;
    }

    public void setQualifierBody(String qualifierBody) {
        this.qualifierBody = qualifierBody;
    }

    public int getQualifierCode() {
        return qualifierCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeInt comes before writeString to match the constructor. An int cannot be null, so it
        // needs no presence marker, while writeString carries a null body through as null.
        dest.writeInt(this.qualifierCode);
        dest.writeString(this.qualifierBody);
    }

    public void setQualifierCode(int qualifierCode) {
        this.qualifierCode = qualifierCode;
    }

}
