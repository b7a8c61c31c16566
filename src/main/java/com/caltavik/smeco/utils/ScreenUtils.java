/*
 * Reports whether the context's current resource configuration is landscape, read afresh on each
 * call.
 */
package com.caltavik.smeco.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
}
