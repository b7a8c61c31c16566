/*
 * Carries a service point's postal address as four strings that move through a Parcel, so writing
 * and reading must keep the same field order.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Postal address of a service point. Parcelled inside ServicePoint with writeValue, so it needs
 * its CREATOR; the Parcel constructor reads in writeToParcel's order.
 */
public class Address implements Parcelable {
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
    private String address1;
    private String city;
    private String state;
    private String postalCode;

    /**
     * Reads the four strings in exactly writeToParcel's order; changing the order on only one side
     * shifts every field, so address1 would take the city's value.
     */
    protected Address(Parcel in) {
        this.address1 = in.readString();
        this.city = in.readString();
        this.state = in.readString();
        this.postalCode = in.readString();
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.address1);
        dest.writeString(this.city);
        dest.writeString(this.state);
        dest.writeString(this.postalCode);
    }

    public String getAddress1() {
        return address1;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getPostalCode() {
        return postalCode;
    }
}
