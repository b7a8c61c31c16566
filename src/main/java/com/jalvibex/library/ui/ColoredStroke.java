/*
 * Pairs a stroke's recorded points with the color it was drawn in, and lets the pair travel
 * through a Parcel so a list of strokes can be saved and restored.
 */
package com.jalvibex.library.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.jalvibex.library.StrokePoints;

final class ColoredStroke implements Parcelable {

    public static final Creator<ColoredStroke> CREATOR = new Parcelable.Creator<ColoredStroke>() {
        public ColoredStroke createFromParcel(Parcel parcel) {
            return new ColoredStroke(parcel);
        }

        public ColoredStroke[] newArray(int size) {
            return new ColoredStroke[size];
        }
    };

    public StrokePoints points;
    public int color;

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // leading marker int, skipped when reading
        parcel.writeInt(1);
        parcel.writeParcelable(this.points, 0);
        parcel.writeInt(this.color);
    }

    public int describeContents() {
        return 0;
    }

    public ColoredStroke(StrokePoints points, int color) {
        this.points = points;
        this.color = color;
    }

    /**
     * Reads fields in the same order writeToParcel writes them (marker, points, color); changing
     * one side without the other misaligns every later value.
     */
    private ColoredStroke(Parcel parcel) {
        parcel.readInt();
        this.points = (StrokePoints) parcel.readParcelable(ColoredStroke.class.getClassLoader());
        this.color = parcel.readInt();
    }
}
