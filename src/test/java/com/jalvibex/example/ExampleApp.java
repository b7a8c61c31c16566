package com.jalvibex.example;

import android.app.Application;

import com.jalvibex.library.Jalvibex;

/**
 * A host app: it launches the library with its token when it starts. The library finds its server
 * in the manifest meta-data com.jalvibex.android.SERVER_URL.
 */
public class ExampleApp extends Application {
    static final String TOKEN = "example-app-token";

    @Override
    public void onCreate() {
        super.onCreate();
        Jalvibex.launch(this, TOKEN);
    }
}
