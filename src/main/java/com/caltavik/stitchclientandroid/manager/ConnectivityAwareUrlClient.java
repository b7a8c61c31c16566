/*
 * Wraps another Retrofit Client and passes a request on only when the device reports an active
 * network that is connected or connecting. Otherwise the call fails at once with an IOException,
 * so no request reaches the wrapped client while offline, and Retrofit reports that as a network
 * error.
 */
package com.caltavik.stitchclientandroid.manager;

import android.net.ConnectivityManager;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

public class ConnectivityAwareUrlClient implements Client {

    Client wrappedClient;
    ConnectivityManager connectivityManager;

    public ConnectivityAwareUrlClient(Client wrappedClient, ConnectivityManager connectivityManager) {
        this.wrappedClient = wrappedClient;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public Response execute(Request request) throws IOException {
        if (connectivityManager.getActiveNetworkInfo() != null
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting()) {
            return wrappedClient.execute(request);
        } else {
            throw new IOException("No connectivity");
        }
    }
}
