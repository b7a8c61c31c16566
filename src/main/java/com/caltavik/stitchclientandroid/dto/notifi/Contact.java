package com.caltavik.stitchclientandroid.dto.notifi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Notifi contact: a device token, e-mail address or phone number on one channel (GCM, APN,
 * E_MAIL, SMS or IVR), with its preferences. The id and enabled flag are nullable and stay null
 * through a Parcel.
 */
public class Contact implements Parcelable {
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {
        public Contact createFromParcel(Parcel source) {
            return new Contact(source);
        }

        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };
    private Integer id;
    private String contact;
    private String channelType;
    private Boolean enabled;
    private Preferences preferences;

    protected Contact(Parcel in) {
        this.id = in.readByte() == 0 ? null : in.readInt();
        this.contact = in.readString();
        this.channelType = in.readString();
        byte enabledTmp = in.readByte();
        this.enabled = enabledTmp == 2 ? null : enabledTmp != 0;
        this.preferences = (Preferences) in.readValue(Preferences.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.id);
        }
        dest.writeString(this.contact);
        dest.writeString(this.channelType);
        if (this.enabled == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.enabled ? 1 : 0));
        }
        dest.writeValue(this.preferences);
    }

    public Integer getId() {
        return id;
    }

    public String getContact() {
        return contact;
    }

    public String getChannelType() {
        return channelType;
    }

    /**
     * The channel a contact is grouped under is its channel type.
     */
    public String getChannel() {
        return channelType;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public Preferences getPreferences() {
        return preferences;
    }
}
