/*
 * Owns the single StitchServiceManager that carries the app's backend calls and builds it lazily
 * from the remote configuration. Both entry points are synchronized and need a context that is
 * SmecoApp or whose application context is. reload rebuilds the services on the existing manager
 * from a fresh builder and does nothing if getInstance has never run. The library's unauthorized
 * callback is routed to SmecoApp.userUnauthorized.
 */
package com.caltavik.smeco.service;

import android.content.Context;

import com.caltavik.smeco.SmecoApp;
import com.caltavik.smeco.model.SmecoStitchClient;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.ArrayList;
import java.util.List;

public class StitchManager {
    private static StitchServiceManager instance;

    public static synchronized StitchServiceManager getInstance(Context context) {
        // Resolved even when the instance already exists, so a context not tied to SmecoApp throws
        // IllegalStateException on every call.
        SmecoApp resolved = resolveApp(context);
        if (instance == null) {
            StitchServiceManager.Builder builder = createBuilder(resolved);
            instance = builder.build();
        }
        return instance;
    }

    public static synchronized void reload(Context context) {
        SmecoApp resolved = resolveApp(context);
        if (instance != null) {
            StitchServiceManager.Builder builder = createBuilder(resolved);
            instance.createServices(builder);
        }
    }

    private static SmecoApp resolveApp(Context context) {
        if (context instanceof SmecoApp) {
            return (SmecoApp) context;
        }
        // A null context goes straight to the exception.
        Context app = context != null ? context.getApplicationContext() : null;
        if (app instanceof SmecoApp) {
            return (SmecoApp) app;
        }
        throw new IllegalStateException("Unable to resolve SmecoApp from context");
    }

    private static StitchServiceManager.Builder createBuilder(SmecoApp application) {
        String baseUrl = ConfigManager.getInstance(application).getConfig().getFeatureURL();
        int[] codes = ConfigManager.getInstance(application).getConfig().getFeaturePositions();
        int timeout = ConfigManager.getInstance(application).getConfig().getWebServiceTimeoutSeconds();
        boolean logging = !application.isRelease();

        List<Class> serviceClasses = new ArrayList<>();
        serviceClasses.add(SmecoStitchClient.class);
        // The feature URL, feature positions and timeout come from ConfigManager's config,
        // SmecoStitchClient is added as an optional service, and logging is on outside release
        // builds.
        StitchServiceManager.Builder stitchBuilder = new StitchServiceManager.Builder(application, baseUrl, "smeco-app", codes, timeout)
                .loggingEnabled(logging)
                .optionalServices(serviceClasses)
                .setResponseCodeCallback(new StitchServiceManager.ResponseCodeCallback() {
                    @Override
                    public void unAuthorized() {
                        application.userUnauthorized();
                    }
                });
        return stitchBuilder;
    }

}
