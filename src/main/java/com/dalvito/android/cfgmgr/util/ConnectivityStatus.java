package com.dalvito.android.cfgmgr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether a download is worth trying: a network is active and connected or connecting.
 */
public class ConnectivityStatus {

	public static boolean isCoverageSufficient(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
		return info != null && info.isConnectedOrConnecting();
	}
}
