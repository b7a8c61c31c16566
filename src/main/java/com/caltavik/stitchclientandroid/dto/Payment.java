package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One payment on an account, listed in EnergyAccount's payment history and as AccountBalance's
 * last payment. Nothing reads its details, so it carries none; it only travels in their Parcels.
 */
public class Payment implements Parcelable {
    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel source) {
            return new Payment(source);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

    protected Payment(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
