/*
 * Holds notification preferences (nickname, a flag for ignoring do-not-disturb, locale, and
 * do-not-disturb start and end as strings) and makes them Parcelable. The flag is parcelled as one
 * byte, 2 for null, between nickname and locale, and the constructor reads in that same order.
 * equals and hashCode use nickname, the flag, dndStart and dndEnd but not locale, so two objects
 * that differ only in locale compare equal.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings({"unused", "WeakerAccess"})
public class Preferences implements Parcelable {
    public static final Parcelable.Creator<Preferences> CREATOR = new Parcelable.Creator<Preferences>() {
        public Preferences createFromParcel(Parcel source) {
            return new Preferences(source);
        }

        public Preferences[] newArray(int size) {
            return new Preferences[size];
        }
    };
    private String nickname;
    // Nullable, so it has three parcelled states rather than two.
    private Boolean ignoreDndForOutSubscriptions;
    private String locale;
    // The start and end are stored as plain strings; nothing here parses or validates them.
    private String dndStart;
    private String dndEnd;

    public Preferences() {
    }

    protected Preferences(Parcel in) {
        this.nickname = in.readString();
        byte ignoreDndForOutSubscriptionsTmp = in.readByte();
        // 2 decodes to null, 0 to false and other values to true.
        this.ignoreDndForOutSubscriptions = ignoreDndForOutSubscriptionsTmp == 2 ? null : ignoreDndForOutSubscriptionsTmp != 0;
        this.locale = in.readString();
        this.dndStart = in.readString();
        this.dndEnd = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nickname);
        // Writes 2 for null, otherwise 1 or 0.
        if (this.ignoreDndForOutSubscriptions == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.ignoreDndForOutSubscriptions ? 1 : 0));
        }
        dest.writeString(this.locale);
        dest.writeString(this.dndStart);
        dest.writeString(this.dndEnd);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Preferences)) return false;

        Preferences that = (Preferences) o;

        // Each field check treats two nulls as equal, and null against non-null as unequal.
        if (getNickname() != null ? !getNickname().equals(that.getNickname()) : that.getNickname() != null)
            return false;
        if (getIgnoreDndForOutSubscriptions() != null ? !getIgnoreDndForOutSubscriptions().equals(that.getIgnoreDndForOutSubscriptions()) : that.getIgnoreDndForOutSubscriptions() != null)
            return false;
        if (getDndStart() != null ? !getDndStart().equals(that.getDndStart()) : that.getDndStart() != null)
            return false;
        return getDndEnd() != null ? getDndEnd().equals(that.getDndEnd()) : that.getDndEnd() == null;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals using the multiplier 31, with a null field adding
        // 0, so equal objects hash alike.
        int result = getNickname() != null ? getNickname().hashCode() : 0;
        result = 31 * result + (getIgnoreDndForOutSubscriptions() != null ? getIgnoreDndForOutSubscriptions().hashCode() : 0);
        result = 31 * result + (getDndStart() != null ? getDndStart().hashCode() : 0);
        result = 31 * result + (getDndEnd() != null ? getDndEnd().hashCode() : 0);
        return result;
    }

    public String getDndEnd() {
        return dndEnd;
    }

    public String getDndStart() {
        return dndStart;
    }

    public Boolean getIgnoreDndForOutSubscriptions() {
        return ignoreDndForOutSubscriptions;
    }

    public String getLocale() {
        return locale;
    }

    public String getNickname() {
        return nickname;
    }

    public void setDndEnd(String dndEnd) {
        this.dndEnd = dndEnd;
    }

    public void setDndStart(String dndStart) {
        this.dndStart = dndStart;
    }

    public void setIgnoreDndForOutSubscriptions(Boolean ignoreDndForOutSubscriptions) {
        this.ignoreDndForOutSubscriptions = ignoreDndForOutSubscriptions;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
