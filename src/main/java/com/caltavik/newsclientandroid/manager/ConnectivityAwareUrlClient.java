package com.caltavik.newsclientandroid.manager;

import android.net.ConnectivityManager;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

public class ConnectivityAwareUrlClient implements Client {
    ConnectivityManager cm;
    Client wrappedClient;

    public ConnectivityAwareUrlClient(Client wrappedClient, ConnectivityManager cm) {
        this.wrappedClient = wrappedClient;
        this.cm = cm;
    }

    @Override
    public Response execute(Request request) throws IOException {
        // No active network, or one that is neither connected nor connecting, counts as offline.
        boolean isConnected = cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnectedOrConnecting();

        // Fails before the wrapped client is called, so offline requests never reach it.
        if (!isConnected) {
            throw new IOException("No connectivity");

        }
        return wrappedClient.execute(request);
    }
}
