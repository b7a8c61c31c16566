/*
 * Fails each OkHttp request early with an IOException when the connectivity manager has no active
 * network, or its network is neither connected nor connecting. Otherwise it passes the request
 * down the chain unchanged.
 */
package com.caltavik.newsclientandroid.manager;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * OKHttp interceptor is responsible for checking the connection
 */
public class CombinedInterceptor implements Interceptor {

    private Context mContext;
    private String mScenario;
    private ConnectivityManager mConnectivityManager;


    public CombinedInterceptor(Context context, ConnectivityManager connectivityManager) {
        mScenario = null;
        mContext = context;
        mConnectivityManager = connectivityManager;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The null check comes first so that isConnectedOrConnecting is never called on a missing
        // network.
        if (mConnectivityManager.getActiveNetworkInfo() != null &&
                mConnectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {

            Response response = chain.proceed(chain.request());

            return response;
        } else {
            throw new IOException("No connectivity");
        }
    }
}
