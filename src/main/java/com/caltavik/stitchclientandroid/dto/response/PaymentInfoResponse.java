/*
 * Holds an account balance and a list of payment methods and carries them through a Parcel. The
 * balance goes first through writeValue, which can write null, and then a one-byte flag says
 * whether the list follows. The Parcel constructor reads the same items in the same order, so
 * reordering either side breaks the other.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.AccountBalance;
import com.caltavik.stitchclientandroid.dto.PaymentMethod;

import java.util.ArrayList;
import java.util.List;

public class PaymentInfoResponse implements Parcelable {

    public static final Creator<PaymentInfoResponse> CREATOR = new Creator<PaymentInfoResponse>() {
        @Override
        public PaymentInfoResponse createFromParcel(Parcel in) {
            return new PaymentInfoResponse(in);
        }

        @Override
        public PaymentInfoResponse[] newArray(int size) {
            return new PaymentInfoResponse[size];
        }
    };
    private AccountBalance accountBalance;
    private List<PaymentMethod> paymentMethods;

    protected PaymentInfoResponse(Parcel in) {
        // Must be read first because writeToParcel writes the balance before the list flag; the
        // cast assumes the stored value is an AccountBalance.
        accountBalance = (AccountBalance) in.readValue(AccountBalance.class.getClassLoader());
        if (in.readByte() == 0x01) {
            paymentMethods = new ArrayList<>();
            in.readList(paymentMethods, PaymentMethod.class.getClassLoader());
        } else {
            paymentMethods = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(accountBalance);
        // 0x00 marks a null list. 0x01 is followed by the list, which the reader appends to a
        // fresh ArrayList, so an empty list comes back empty rather than null.
        if (paymentMethods == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(paymentMethods);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public AccountBalance getAccountBalance() {
        return accountBalance;
    }

    public void setAccountBalance(AccountBalance accountBalance) {
        this.accountBalance = accountBalance;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public void setPaymentMethods(List<PaymentMethod> paymentMethods) {
        this.paymentMethods = paymentMethods;
    }
}
