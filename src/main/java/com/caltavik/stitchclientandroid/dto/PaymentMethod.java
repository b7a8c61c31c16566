/*
 * Carries one payment method as strings: bank routing and account numbers in plain and masked
 * forms, plus billing name, nickname, type, usage, save choice, label and institution name, and
 * makes it Parcelable. Its only constructor is the protected Parcel one, so instances come from
 * CREATOR or a subclass. The constructor and writeToParcel handle the twelve fields in one fixed
 * order.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class PaymentMethod implements Parcelable {

    // Rebuilds a PaymentMethod from a Parcel, or allocates an array of the requested size, for
    // Android's Parcelable machinery.
    public static final Parcelable.Creator<PaymentMethod> CREATOR = new Parcelable.Creator<PaymentMethod>() {
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
    private String achSequence;
    private String routingNumber;
    // Masked and unmasked forms are separate fields; nothing here derives one from the other, so
    // each must be set on its own.
    private String routingNumberMasked;
    private String accountNumber;
    private String accountNumberMasked;
    private String billingName;
    private String nickname;
    private String type;
    private String accountUse;
    // Kept as a String rather than a boolean, so callers must agree on its textual values.
    private String shouldSave;
    private String label;
    private String finInstName;

    // Each readString must line up with the matching writeString; a null String is written and
    // read back as null by Parcel.
    protected PaymentMethod(Parcel in) {
        this.achSequence = in.readString();
        this.routingNumber = in.readString();
        this.routingNumberMasked = in.readString();
        this.accountNumber = in.readString();
        this.accountNumberMasked = in.readString();
        this.billingName = in.readString();
        this.nickname = in.readString();
        this.type = in.readString();
        this.accountUse = in.readString();
        this.shouldSave = in.readString();
        this.label = in.readString();
        this.finInstName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The unmasked routing and account numbers are written alongside the masked ones, so the
        // Parcel carries the full values.
        dest.writeString(this.achSequence);
        dest.writeString(this.routingNumber);
        dest.writeString(this.routingNumberMasked);
        dest.writeString(this.accountNumber);
        dest.writeString(this.accountNumberMasked);
        dest.writeString(this.billingName);
        dest.writeString(this.nickname);
        dest.writeString(this.type);
        dest.writeString(this.accountUse);
        dest.writeString(this.shouldSave);
        dest.writeString(this.label);
        dest.writeString(this.finInstName);
    }


    // Returns the unmasked value; getAccountNumberMasked gives the separately stored masked form.
    public String getAccountNumber() {
        return accountNumber;
    }

    public String getAccountNumberMasked() {
        return accountNumberMasked;
    }

    public String getAccountUse() {
        return accountUse;
    }

    public String getAchSequence() {
        return achSequence;
    }

    public String getBillingName() {
        return billingName;
    }

    public String getFinInstName() {
        return finInstName;
    }

    public String getLabel() {
        return label;
    }

    public String getNickname() {
        return nickname;
    }

    public String getRoutingNumber() {
        return routingNumber;
    }

    public String getRoutingNumberMasked() {
        return routingNumberMasked;
    }

    public String getShouldSave() {
        return shouldSave;
    }

    public String getType() {
        return type;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setAccountNumberMasked(String accountNumberMasked) {
        this.accountNumberMasked = accountNumberMasked;
    }

    public void setAccountUse(String accountUse) {
        this.accountUse = accountUse;
    }

    public void setAchSequence(String achSequence) {
        this.achSequence = achSequence;
    }

    public void setBillingName(String billingName) {
        this.billingName = billingName;
    }

    public void setFinInstName(String finInstName) {
        this.finInstName = finInstName;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setRoutingNumber(String routingNumber) {
        this.routingNumber = routingNumber;
    }

    public void setRoutingNumberMasked(String routingNumberMasked) {
        this.routingNumberMasked = routingNumberMasked;
    }

    public void setShouldSave(String shouldSave) {
        this.shouldSave = shouldSave;
    }

    public void setType(String type) {
        this.type = type;
    }
}
