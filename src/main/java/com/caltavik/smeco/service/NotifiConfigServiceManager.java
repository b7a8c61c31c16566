/*
 * Builds and holds the Retrofit service for notification configuration. The one instance is
 * created under a class lock on the first getInstance, and creating it reads the web service
 * timeout from ConfigManager, so that configuration must load first. The base URL comes from a
 * string resource rather than the remote config. Responses are parsed by a Gson that turns date
 * strings into Joda LocalDate and DateTime.
 */
package com.caltavik.smeco.service;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.caltavik.smeco.R;
import com.caltavik.smeco.SmecoApp;
import com.caltavik.stitchclientandroid.manager.ConnectivityAwareUrlClient;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class NotifiConfigServiceManager {
    private static NotifiConfigServiceManager instance;

    private NotifiConfigService service;

    public static synchronized NotifiConfigServiceManager getInstance(SmecoApp app) {
        if (instance == null) {
            instance = new NotifiConfigServiceManager(app);
        }
        return instance;
    }

    private NotifiConfigServiceManager(SmecoApp app) {
        createAdapter(app);
    }

    private void createAdapter(SmecoApp app) {
        // One timeout in seconds bounds both connecting and reading; with a value of 30, each
        // phase may wait up to 30 seconds.
        int timeout = ConfigManager.getInstance(app).getConfig().getWebServiceTimeoutSeconds();
        String baseUrl = app.getString(R.string.notifi_config_base_url);
        // Full request and response logging in non-release builds, none in release.
        RestAdapter.LogLevel logLevel = app.isRelease()
                ? RestAdapter.LogLevel.NONE
                : RestAdapter.LogLevel.FULL;
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(timeout, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(timeout, TimeUnit.SECONDS);
        OkClient client = new OkClient(okHttpClient);
        ConnectivityAwareUrlClient urlClient = new ConnectivityAwareUrlClient(client , connectivityManager);
        service = new RestAdapter.Builder()
                .setLogLevel(logLevel)
                .setLog(new AndroidLog("NotifiConfigServiceManager"))
                .setEndpoint(baseUrl)
                .setClient(urlClient)
                .setConverter(new GsonConverter(createGsonConverter()))
                .build()
                .create(NotifiConfigService.class);
    }

    private Gson createGsonConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(LocalDate.class, new JsonDeserializer<LocalDate>() {
            @Override
            public LocalDate deserialize(final JsonElement json, final Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                // Only JSON string primitives are accepted and parsed as ISO-8601 dates. A number
                // or boolean throws IllegalArgumentException, and an object or array already fails
                // in getAsJsonPrimitive, so one malformed date stops parsing of the whole
                // response.
                if (json.getAsJsonPrimitive().isString()) {
                    return LocalDate.parse(json.getAsString());
                } else {
                    throw new IllegalArgumentException(json + " is not a date string");
                }
            }
        });
        gsonBuilder.registerTypeAdapter(DateTime.class, new JsonDeserializer<DateTime>() {
            @Override
            public DateTime deserialize(final JsonElement json, final Type typeOfT,
                    JsonDeserializationContext context) throws JsonParseException {
                // Same rule for DateTime: the string must be ISO-8601, and DateTime.parse keeps
                // any offset it contains.
                if (json.getAsJsonPrimitive().isString()) {
                    return DateTime.parse(json.getAsString());
                } else {
                    throw new IllegalArgumentException(json + " is not a date string");
                }
            }
        });
        return gsonBuilder.create();
    }

    public NotifiConfigService getService() {
        return service;
    }
}
