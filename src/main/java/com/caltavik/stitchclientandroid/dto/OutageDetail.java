/*
 * Holds the details of one outage (estimated restoration time, cause, crew status, customer count,
 * start time and related notes) as a mutable bean that Android can pass between components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order. Nullable Integer and Boolean fields carry a leading marker byte so that null survives the
 * round trip.
 */
package com.caltavik.stitchclientandroid.dto;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class OutageDetail implements Parcelable {


    /**
     * Android uses this to rebuild instances from a Parcel and to allocate typed arrays;
     * rebuilding delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<OutageDetail> CREATOR = new Parcelable.Creator<OutageDetail>() {
        @Override
        public OutageDetail createFromParcel(Parcel source) {
            return new OutageDetail(source);
        }

        @Override
        public OutageDetail[] newArray(int size) {
            return new OutageDetail[size];
        }
    };
    protected DateTime etr;
    protected String comments;
    protected String cause;
    protected Integer customersAffected;
    protected Boolean reported;
    protected DateTime startedAt;
    protected String crewStatus;
    protected String etrComments;
    protected EtrType confidence;
    /**
     * Unlike the other fields this one is private, so subclasses reach it only through its getter
     * and setter.
     */
    private String servicePointId;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side misaligns
     * every later field.
     */
    protected OutageDetail(Parcel in) {
        this.etr = (DateTime) in.readValue(DateTime.class.getClassLoader());
        this.comments = in.readString();
        this.cause = in.readString();
        // A 0 marker byte means null; otherwise the int follows, e.g. bytes 1 then 250 give 250.
        this.customersAffected = in.readByte() == 0 ? null : in.readInt();
        byte reportedTmp = in.readByte();
        // Tri-state flag: 2 decodes to null, 0 to false and any other value to true.
        this.reported = reportedTmp == 2 ? null : reportedTmp != 0;
        this.startedAt = (DateTime) in.readValue(DateTime.class.getClassLoader());
        this.crewStatus = in.readString();
        this.etrComments = in.readString();
        this.confidence = (EtrType) in.readValue(EtrType.class.getClassLoader());
        this.servicePointId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue records a type tag before the value, so a null etr is read back as null.
        dest.writeValue(this.etr);
        dest.writeString(this.comments);
        dest.writeString(this.cause);
        // Writes marker byte 0 for null, or 1 followed by the int, matching the constructor.
        if (this.customersAffected == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.customersAffected);
        }
        // Writes 2 for null, 1 for true and 0 for false.
        if (this.reported == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.reported ? 1 : 0));
        }
        dest.writeValue(this.startedAt);
        dest.writeString(this.crewStatus);
        dest.writeString(this.etrComments);
        dest.writeValue(this.confidence);
        dest.writeString(this.servicePointId);
    }

    public String getCause() {
        return cause;
    }

    public String getComments() {
        return comments;
    }

    public EtrType getConfidence() {
        return confidence;
    }

    public String getCrewStatus() {
        return crewStatus;
    }

    public Integer getCustomersAffected() {
        return customersAffected;
    }

    public DateTime getEtr() {
        return etr;
    }

    public String getEtrComments() {
        return etrComments;
    }

    public Boolean getReported() {
        return reported;
    }

    public String getServicePointId() {
        return servicePointId;
    }

    public DateTime getStartedAt() {
        return startedAt;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setConfidence(EtrType confidence) {
        this.confidence = confidence;
    }

    public void setCrewStatus(String crewStatus) {
        this.crewStatus = crewStatus;
    }

    public void setCustomersAffected(Integer customersAffected) {
        this.customersAffected = customersAffected;
    }

    public void setEtr(DateTime etr) {
        this.etr = etr;
    }

    public void setEtrComments(String etrComments) {
        this.etrComments = etrComments;
    }

    public void setReported(Boolean reported) {
        this.reported = reported;
    }

    public void setServicePointId(String servicePointId) {
        this.servicePointId = servicePointId;
    }

    public void setStartedAt(DateTime startedAt) {
        this.startedAt = startedAt;
    }

}
