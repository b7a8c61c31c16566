package com.caltavik.sdkcore.networking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityStatus {

    /**
     * True while a network is connected, so a download is worth starting.
     */
    public static boolean isCoverageSufficient(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager == null ? null : manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
