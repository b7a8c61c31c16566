/*
 * Holds a user's list of energy accounts and passes it through a Parcel. A one-byte flag goes
 * before the list, so a null list comes back as null rather than empty. The Parcel constructor
 * reads the flag and the list in the same order that writeToParcel writes them.
 */
package com.caltavik.stitchclientandroid.dto.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.EnergyAccount;

import java.util.ArrayList;
import java.util.List;

public class UserResponse implements Parcelable {

    public static final Creator<UserResponse> CREATOR = new Creator<UserResponse>() {
        @Override
        public UserResponse createFromParcel(Parcel in) {
            return new UserResponse(in);
        }

        @Override
        public UserResponse[] newArray(int size) {
            return new UserResponse[size];
        }
    };

    List<EnergyAccount> energyAccounts;

    /**
     * Leaves energyAccounts null until setEnergyAccounts is called, and a null list parcels as a
     * single 0x00 byte.
     */
    public UserResponse() {
    }

    protected UserResponse(Parcel in) {
        if (in.readByte() == 0x01) {
            energyAccounts = new ArrayList<>();
            in.readList(energyAccounts, EnergyAccount.class.getClassLoader());
        } else {
            energyAccounts = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (energyAccounts == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(energyAccounts);
        }
    }

    public List<EnergyAccount> getEnergyAccounts() {
        return energyAccounts;
    }

    public void setEnergyAccounts(List<EnergyAccount> energyAccounts) {
        this.energyAccounts = energyAccounts;
    }
}
