package com.jalvibex.library;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * The mark beside the user's messages: a filled dot once the server has the message (type 6), a
 * ring while it is pending (type 7).
 */
public final class MessageIcons {
    private MessageIcons() {
    }

    public static Drawable createIcon(Context context, int color, byte type) {
        GradientDrawable icon = new GradientDrawable();
        icon.setShape(GradientDrawable.OVAL);
        int size = ActivityUtils.dpToPx(context, 10f);
        icon.setSize(size, size);
        if (type == 6) {
            icon.setColor(color);
        } else {
            icon.setStroke(ActivityUtils.dpToPx(context, 2f), color);
        }
        return icon;
    }
}
