/*
 * Carries the summary fields of one energy account (account, nickname, status and type strings
 * plus an optional auto-payment flag) and parcels them so they can travel inside EnergyAccount or
 * on their own. The four strings are written and read with writeString and readString in one fixed
 * order, followed by the flag as a single three-state byte.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

public class EnergyAccountSummary implements Parcelable {
    /**
     * Android finds this field by name. createFromParcel delegates to the Parcel constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<EnergyAccountSummary> CREATOR = new Parcelable.Creator<EnergyAccountSummary>() {
        @Override
        public EnergyAccountSummary createFromParcel(Parcel source) {
            return new EnergyAccountSummary(source);
        }

        @Override
        public EnergyAccountSummary[] newArray(int size) {
            return new EnergyAccountSummary[size];
        }
    };

    // registered account
    private String customerAccount;

    // user assigned nickname to account
    private String nickname;

    private String status;

    private String type;

    // true if a payment plan has been set up
    private Boolean autoPayment;

    /**
     * Leaves all fields null, so isAutoPayment returns null until setAutoPayment is called.
     */
    public EnergyAccountSummary() {
        super();
    }

    protected EnergyAccountSummary(Parcel in) {
        this.customerAccount = in.readString();
        this.nickname = in.readString();
        this.status = in.readString();
        this.type = in.readString();
        // A byte of 0x02 means null, 0x00 means false and anything else means true, which covers
        // the three cases writeToParcel writes.
        byte autoPaymentVal = in.readByte();
        this.autoPayment = autoPaymentVal == 0x02 ? null : autoPaymentVal != 0x00;
    }

    public String getCustomerAccount() {
        return customerAccount;
    }

    public void setCustomerAccount(String customerAccount) {
        this.customerAccount = customerAccount;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Boolean isAutoPayment() {
        return autoPayment;
    }

    public void setAutoPayment(Boolean autoPayment) {
        this.autoPayment = autoPayment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.customerAccount);
        dest.writeString(this.nickname);
        dest.writeString(this.status);
        dest.writeString(this.type);
        // Null is checked first because the ternary would otherwise unbox a null autoPayment and
        // throw NullPointerException.
        if (this.autoPayment == null) dest.writeByte((byte) 2);
        else dest.writeByte((byte) (this.autoPayment ? 0x01 : 0x00));
    }
}
