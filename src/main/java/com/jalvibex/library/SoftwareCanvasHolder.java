package com.jalvibex.library;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Build;

/**
 * Draws views that hold hardware bitmaps: they are recorded into a picture, which is rendered by
 * the hardware and copied into the target bitmap.
 */
public class SoftwareCanvasHolder {
    private Picture picture;
    private Bitmap target;

    public Canvas obtainCanvas(Bitmap bitmap) {
        target = bitmap;
        picture = new Picture();
        return picture.beginRecording(bitmap.getWidth(), bitmap.getHeight());
    }

    public void finish() {
        picture.endRecording();
        Canvas canvas = new Canvas(target);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Bitmap rendered = Bitmap.createBitmap(picture).copy(Bitmap.Config.ARGB_8888, false);
            canvas.drawBitmap(rendered, 0, 0, null);
            rendered.recycle();
        } else {
            canvas.drawPicture(picture);
        }
    }

    public void release() {
        picture = null;
        target = null;
    }
}
