package com.jalvibex.library;

import android.graphics.Path;
import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * The points of one drawn stroke, in the coordinates of the view it was drawn on, with that view's
 * size, so it can be redrawn at another width.
 */
public class StrokePoints implements Parcelable {
    public static final Creator<StrokePoints> CREATOR = new Creator<StrokePoints>() {
        public StrokePoints createFromParcel(Parcel parcel) {
            StrokePoints stroke = new StrokePoints();
            stroke.width = parcel.readInt();
            stroke.height = parcel.readInt();
            int count = parcel.readInt();
            for (int i = 0; i < count; i++) {
                stroke.points.add(new PointF(parcel.readFloat(), parcel.readFloat()));
            }
            return stroke;
        }

        public StrokePoints[] newArray(int size) {
            return new StrokePoints[size];
        }
    };

    public final ArrayList<PointF> points = new ArrayList<>();
    private int width;
    private int height;

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Factor from the drawing view's width to the given width; 1 when the size is unknown.
     */
    public float getStrokeScale(int targetWidth) {
        return width > 0 ? (float) targetWidth / width : 1.0f;
    }

    /**
     * The stroke smoothed through the midpoints of its points, scaled to the given width.
     */
    public Path toPath(int targetWidth) {
        float scale = getStrokeScale(targetWidth);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = points.get(i);
            if (i == 0) {
                path.moveTo(p.x * scale, p.y * scale);
            } else {
                PointF prev = points.get(i - 1);
                path.quadTo(prev.x * scale, prev.y * scale, (prev.x + p.x) / 2 * scale, (prev.y + p.y) / 2 * scale);
            }
        }
        if (!points.isEmpty()) {
            PointF last = points.get(points.size() - 1);
            path.lineTo(last.x * scale, last.y * scale);
        }
        return path;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(width);
        parcel.writeInt(height);
        parcel.writeInt(points.size());
        for (PointF p : points) {
            parcel.writeFloat(p.x);
            parcel.writeFloat(p.y);
        }
    }
}
