/*
 * Represents an enrollment in a program, identified by a program code, with reference, record and
 * contact ids, an active flag and attached EnrollmentVariables, and makes it Parcelable. Equality
 * and hashing depend only on the program code compared without regard to case, so two enrollments
 * with different ids but codes "abc" and "ABC" count as the same in sets and maps. Each nullable
 * Integer is parcelled behind a 0/1 presence byte, and the flag as a 0/1/2 byte.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.notifi.collections.EnrollmentVariables;

public class Enrollment implements Parcelable {
    public static final Parcelable.Creator<Enrollment> CREATOR = new Parcelable.Creator<Enrollment>() {
        public Enrollment createFromParcel(Parcel source) {
            return new Enrollment(source);
        }

        public Enrollment[] newArray(int size) {
            return new Enrollment[size];
        }
    };
    private Integer refId;
    private String programCode;
    private EnrollmentVariables variables;
    private Integer id;
    private Integer contactId;
    private Boolean active;

    public Enrollment() {
    }

    protected Enrollment(Parcel in) {
        // 0 means null and 1 means an int follows; the order of reads must match writeToParcel.
        this.refId = in.readByte() == 0 ? null : in.readInt();
        this.programCode = in.readString();
        this.variables = (EnrollmentVariables) in.readValue(EnrollmentVariables.class.getClassLoader());
        this.id = in.readByte() == 0 ? null : in.readInt();
        this.contactId = in.readByte() == 0 ? null : in.readInt();
        byte activeTmp = in.readByte();
        // 2 decodes to null, 0 to false and other values to true.
        this.active = activeTmp == 2 ? null : activeTmp != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (this.refId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.refId);
        }
        dest.writeString(this.programCode);
        // writeValue tags the value's type so the constructor can rebuild it with readValue.
        dest.writeValue(this.variables);
        if (this.id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.id);
        }
        if (this.contactId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.contactId);
        }
        if (this.active == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (this.active ? 1 : 0));
        }
    }

    @Override
    public boolean equals(Object o) {
        // Compares only program codes, ignoring case; a null code equals only another null code,
        // and a null or non-Enrollment argument gives false.
        if (o != null && o instanceof Enrollment) {
            String otherCode = ((Enrollment) o).getProgramCode();
            if (this.getProgramCode() == null) {
                return otherCode == null;
            }
            return this.getProgramCode().equalsIgnoreCase(otherCode);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Folds each character to lower case after upper-casing, so codes that equalsIgnoreCase
        // treats as equal hash the same; e.g. "Ab" and "aB" both give 31*97+98 = 3105, and a null
        // code gives 0.
        int h = 0;
        if (this.programCode != null) {
            for (int i = 0; i < this.programCode.length(); i++) {
                h = 31 * h + Character.toLowerCase(Character.toUpperCase(this.programCode.charAt(i)));
            }
        }
        return h;
    }

    public Boolean getActive() {
        return active;
    }

    public Integer getContactId() {
        return contactId;
    }

    public Integer getId() {
        return id;
    }

    public String getProgramCode() {
        return programCode;
    }

    public Integer getRefId() {
        return refId;
    }

    public EnrollmentVariables getVariables() {
        return variables;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public void setContactId(Integer contactId) {
        this.contactId = contactId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public void setRefId(Integer refId) {
        this.refId = refId;
    }

    public void setVariables(EnrollmentVariables variables) {
        this.variables = variables;
    }
}
