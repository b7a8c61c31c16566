/*
 * Pairs a Program with its Enrollment so the pair can pass between Android components as a
 * Parcelable, and also holds the switch and progress bar that show it on screen. Only the program
 * and enrollment go into the parcel, so an instance rebuilt through CREATOR starts with no switch
 * or progress bar until the setters attach them again.
 */
package com.caltavik.notifiui.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ProgressBar;

import androidx.appcompat.widget.SwitchCompat;

import com.caltavik.stitchclientandroid.dto.notifi.Enrollment;
import com.caltavik.stitchclientandroid.dto.notifi.Program;

public class AlertType implements Parcelable {

    private Enrollment enrollment;
    private Program program;
    private SwitchCompat switchCompat;
    private ProgressBar progressBar;

    public AlertType(Program program, Enrollment enrollment) {
        this.program = program;
        this.enrollment = enrollment;
    }

    /**
     * Reads the values back in the order writeToParcel wrote them, program first and then
     * enrollment; changing either order alone would cast the wrong object.
     */
    protected AlertType(Parcel in) {
        program = (Program) in.readValue(Program.class.getClassLoader());
        enrollment = (Enrollment) in.readValue(Enrollment.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(program);
        dest.writeValue(enrollment);
    }

    /**
     * Android looks up this static field by name to rebuild instances, which is why it stays even
     * though no code here refers to it.
     */
    @SuppressWarnings("unused")
    public static final Parcelable.Creator<AlertType> CREATOR = new Parcelable.Creator<AlertType>() {
        @Override
        public AlertType createFromParcel(Parcel in) {
            return new AlertType(in);
        }

        @Override
        public AlertType[] newArray(int size) {
            return new AlertType[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero, because nothing written to the parcel is a file descriptor.
        return 0;
    }

    public Enrollment getEnrollment() {
        return enrollment;
    }

    public Program getProgram() {
        return program;
    }

    public SwitchCompat getSwitchCompat() {
        return switchCompat;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public void setEnrollment(Enrollment enrollment) {
        this.enrollment = enrollment;
    }

    public void setProgram(Program program) {
        this.program = program;
    }

    public void setSwitchCompat(SwitchCompat switchCompat) {
        this.switchCompat = switchCompat;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
