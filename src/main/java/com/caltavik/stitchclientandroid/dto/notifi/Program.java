/*
 * Describes a program by its code, name, description, optional sort order and optional variable
 * list, and moves it through a Parcel. The nullable sort order and the list each get a presence
 * byte before their value. The constructor must therefore read fields in writeToParcel's exact
 * order, and the two methods must change together.
 */
package com.caltavik.stitchclientandroid.dto.notifi;

import android.os.Parcel;
import android.os.Parcelable;

import com.caltavik.stitchclientandroid.dto.notifi.collections.ProgramVariables;

/**
 * A Notifi program (alert type) a contact can enroll in. Its variables, when it has any, are the
 * settings an enrollment fills in.
 */
public class Program implements Parcelable {
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
    private String code;
    private String name;
    private String description;
    private Integer sortOrder;
    private ProgramVariables variables;

    protected Program(Parcel in) {
        this.code = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        // A 0 byte means the sort order was null and no int follows; otherwise the int comes next,
        // so a sortOrder of 3 is written as 1 and then 3.
        this.sortOrder = in.readByte() == 0 ? null : in.readInt();
        // A presence byte precedes the list, so a null list stays null.
        if (in.readByte() == 0x01) {
            this.variables = new ProgramVariables();
            // readList fills the new list and uses ProgramVariable's class loader to find each
            // element's CREATOR.
            in.readList(this.variables, ProgramVariable.class.getClassLoader());
        } else {
            this.variables = null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.name);
        dest.writeString(this.description);
        if (this.sortOrder == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(this.sortOrder);
        }
        if (this.variables == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList writes each ProgramVariable together with its class name, so that readList
            // can rebuild it.
            dest.writeList(this.variables);
        }
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public Integer getSortOrder() {
        return sortOrder;
    }

    public ProgramVariables getVariables() {
        return variables;
    }
}
