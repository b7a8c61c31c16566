/*
 * Builds and owns the Retrofit services the client uses, and sends each request through one shared
 * interceptor and one transport client. createServices turns the Builder settings into a Basic
 * auth header made from the username and ProxyAuthDelegate's key, an OkHttp client with the given
 * timeouts, and a RestAdapter whose Gson converter reads Joda dates. From that adapter it creates
 * CommonService and any optional service interfaces. The token, cookie and optional headers are
 * fields that the interceptor reads on every request, so setting them affects the next call
 * without a rebuild. Active StitchCallbacks are tracked by tag so they can be cancelled.
 */
package com.caltavik.stitchclientandroid.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.caltavik.stitchclientandroid.R;
import com.caltavik.stitchclientandroid.TestClient;
import com.caltavik.stitchclientandroid.callbacks.StitchCallback;
import com.caltavik.stitchclientandroid.service.CommonService;
import com.squareup.okhttp.OkHttpClient;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.client.Client;
import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

/**
 * Service Manager
 *
 */
public class StitchServiceManager {

    private CommonService mCommonService;
    /**
     * Keyed by interface class. It stays null when no Builder has listed optional services, and
     * getService then returns null.
     */
    private Map<Class<?>, Object> mCustomServices;
    private String mCookie;
    /**
     * Read by the interceptor on every request; while null, the UserAuthToken header is left off.
     */
    private String mToken;
    private String mDefaultErrorMessage;
    /**
     * May be the very map passed to the Builder. addOptionalHeaders puts entries into it, so the
     * caller's map sees those additions.
     */
    private Map<String, String> mOptionalHeaders;
    private boolean mTestMode;
    /**
     * mTestMode and mTestModeDelay are read only in createServices, so setting them changes
     * nothing until createServices runs again.
     */
    private int mTestModeDelay;


    /**
     * Synchronized map from tag to callback; each tag holds at most one callback, the first one
     * added.
     */
    private Map<String, StitchCallback> mActiveServiceRequests = Collections.synchronizedMap(new HashMap<String, StitchCallback>());

    /**
     * Reached only through Builder.build, which runs createServices at once.
     */
    private StitchServiceManager(Builder<?> builder) {
        createServices(builder);
    }

    /**
     * Public, so it can run again to rebuild every service from new Builder settings. It replaces
     * the response callback, the optional headers and CommonService, but replaces mCustomServices
     * only when the new Builder lists optional services. The token, cookie and active requests are
     * left as they were.
     */
    public void createServices(Builder<?> builder) {
        responseCodeCallback = builder.responseCodeCallback;
        mOptionalHeaders = builder.optionalHeaders;
        Context context = builder.context;
        ProxyAuthDelegate proxyDelegate = new ProxyAuthDelegate(builder.context, builder.featurePositions);
        // The key is read at once. For example, user "app" with key "k1" gives "app:k1", which
        // encodes to "YXBwOmsx".
        String authString = builder.username + ":" + proxyDelegate.authKey();
        // Empty fallback for the catch below; Java always supports UTF-8, so getBytes fills it in
        // practice.
        byte[] data = new byte[0];
        try {
            data = authString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // NO_WRAP keeps the Base64 text on one line, since a header value cannot hold line breaks.
        final String encodedUserPass = Base64.encodeToString(data, Base64.NO_WRAP);

        RequestInterceptor interceptor = new RequestInterceptor() {
            @Override
            public void intercept(RequestFacade request) {
                // Headers go in a fixed order: token, cache control, Basic auth, cookie, then
                // optional headers. The token and cookie are read without a lock.
                if (mToken != null) {
                    request.addHeader("UserAuthToken", mToken);
                }
                request.addHeader("Cache-Control", "no-cache");
                request.addHeader("Authorization", "Basic " + encodedUserPass);
                if (mCookie != null) {
                    request.addHeader("Cookie", mCookie);
                }

                // Locks the same monitor as addOptionalHeaders, so the map is not iterated while
                // entries are being put into it.
                synchronized (StitchServiceManager.this) {
                    if (mOptionalHeaders != null) {
                        for (Map.Entry<String, String> headerEntry : mOptionalHeaders.entrySet()) {
                            request.addHeader(headerEntry.getKey(), headerEntry.getValue());
                        }
                    }
                }
            }
        };
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        OkHttpClient client = new OkHttpClient();
        client.setReadTimeout(builder.timeout, TimeUnit.SECONDS);
        client.setConnectTimeout(builder.timeout, TimeUnit.SECONDS);
        // On first construction nothing can have set mTestMode yet, so it is false and the
        // connectivity-aware OkHttp client is used. TestClient is chosen only when setTestMode
        // runs before a later createServices call.
        Client stClient = mTestMode ? new TestClient(context, mTestModeDelay) :
                new ConnectivityAwareUrlClient(new OkClient(client), connectivityManager);
        // With logging enabled, FULL writes request and response headers and bodies to the Android
        // log under the StitchServiceManager tag.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setLogLevel(
                        builder.loggingEnabled ? RestAdapter.LogLevel.FULL
                                : RestAdapter.LogLevel.NONE)
                .setLog(new AndroidLog("StitchServiceManager"))
                .setEndpoint(builder.serviceUrl)
                .setClient(stClient)
                .setRequestInterceptor(interceptor)
                .setConverter(new GsonConverter(createGsonConverter()))
                .build();
        mCommonService = restAdapter.create(CommonService.class);

        // Each optional interface comes from the same adapter, so it shares the interceptor, the
        // client and the date-aware converter.
        if (builder.optionalServices != null && builder.optionalServices.size() > 0) {
            mCustomServices = new HashMap<>();
            for (int i = 0; i < builder.optionalServices.size(); i++) {
                mCustomServices.put(builder.optionalServices.get(i), restAdapter.create(builder.optionalServices.get(i)));
            }
        }

        String defaultErrorMessage = builder.defaultErrorMessage;

        // A null or empty message falls back to the library's string resource.
        if (defaultErrorMessage == null || defaultErrorMessage.length() == 0) {
            defaultErrorMessage = context.getString(R.string.stitch_default_error_message);
        }

        setDefaultErrorMessage(defaultErrorMessage);
    }

    /**
     * The first call adopts the given map as it is. Later calls copy entries into the stored map,
     * and a later value replaces an earlier one for the same header name.
     */
    public synchronized void addOptionalHeaders(Map<String, String> optionalHeaders) {
        if (mOptionalHeaders == null) {
            mOptionalHeaders = optionalHeaders;
        } else {
            mOptionalHeaders.putAll(optionalHeaders);
        }
    }

    /**
     * Returns null when no optional services were set or the class was not among them. The cast
     * holds because each value was created from its own key class.
     */
    public <S> S getService(Class<S> customServiceClass) {
        if (mCustomServices == null) {
            return null;
        }
        return customServiceClass.cast(mCustomServices.get(customServiceClass));
    }

    public void clearCookie() {
        setCookie(null);
    }

    /**
     * When several Set-Cookie headers appear, the last one wins, since each replaces the stored
     * cookie, and the name match is case-sensitive. Any exception, such as a null list, is
     * swallowed and keeps whatever cookie had been set before it.
     */
    public void setCookieFromAuthHeaders(List<Header> headers) {
        try {
            for (Header h : headers) {
                if (h.getName().equals("Set-Cookie")) {
                    setCookie(h.getValue());
                }
            }
        } catch (Exception e) {
            // in case headers are malformed
        }
    }

    /**
     * Adds active request to the set to be able to cancel them at any point of time
     *
     * @param request - A wrapper class that holds the request with its tag
     */
    public void addActiveRequest(StitchCallback request) {
        String tag = request.getTag();
        // A second request with a tag already present is not stored, so only the first one can be
        // cancelled or tracked through that tag.
        if (!mActiveServiceRequests.containsKey(tag)) {
            mActiveServiceRequests.put(tag, request);
        }
    }

    /**
     * This will act as a request completed callback
     * which will be called when the request is complete to remove the request form the active tags
     *
     * @param tag - request tag
     */
    public void serviceRequestCompleted(String tag) {
        // Removing a tag that is not present does nothing.
        mActiveServiceRequests.remove(tag);
    }

    /**
     * Cancels through the callback and then drops the tag; unknown tags are ignored.
     */
    public void cancelServiceRequest(String tag) {
        StitchCallback request = mActiveServiceRequests.get(tag);
        if (request != null) {
            request.cancel();
            mActiveServiceRequests.remove(tag);
        }
    }


    /**
     * True from addActiveRequest until serviceRequestCompleted or cancelServiceRequest removes the
     * tag.
     */
    public boolean isServiceRequestRunning(String tag) {
        return mActiveServiceRequests.containsKey(tag);
    }

    /**
     * Copied from the Builder in createServices. When it is null, requestUnauthorized does
     * nothing.
     */
    private ResponseCodeCallback responseCodeCallback;

    public void requestUnauthorized() {
        if (responseCodeCallback != null) {
            responseCodeCallback.unAuthorized();
        }
    }

    private Gson createGsonConverter() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // add custom LocalDate handling;
        gsonBuilder.registerTypeAdapter(LocalDate.class,
                new JsonDeserializer<LocalDate>() {
                    @Override
                    public LocalDate deserialize(
                            final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context)
                            throws JsonParseException {
                        // getAsJsonPrimitive throws for objects and arrays before the string check
                        // runs, while numbers and booleans are rejected below with
                        // IllegalArgumentException.
                        final JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
                        if (!jsonPrimitive.isString()) {
                            throw new IllegalArgumentException(json
                                    + " is not a date string");
                        }
                        // Parses ISO-8601 date text, and Joda throws for any other layout.
                        return LocalDate.parse(json.getAsString());
                    }
                });

        // add custom DateTime handling
        gsonBuilder.registerTypeAdapter(DateTime.class,
                new JsonDeserializer<DateTime>() {
                    @Override
                    public DateTime deserialize(
                            final JsonElement json, final Type typeOfT,
                            final JsonDeserializationContext context)
                            throws JsonParseException {
                        final JsonPrimitive jsonPrimitive = json.getAsJsonPrimitive();
                        if (!jsonPrimitive.isString()) {
                            throw new IllegalArgumentException(json
                                    + " is not a date string");
                        }
                        // Parses ISO-8601 date-time text and throws for text that does not match.
                        return DateTime.parse(json.getAsString());
                    }
                });
        return gsonBuilder.create();
    }

    public CommonService getCommonService() {
        return mCommonService;
    }


    public String getDefaultErrorMessage() {
        return mDefaultErrorMessage;
    }

    public String getToken() {
        return mToken;
    }

    /**
     * A session counts as open whenever any cookie is stored, whatever its value; clearCookie ends
     * it.
     */
    public boolean hasOpenSession() {
        return mCookie != null;
    }

    public void setCookie(String cookie) {
        this.mCookie = cookie;
    }

    public void setDefaultErrorMessage(String defaultErrorMessage) {
        this.mDefaultErrorMessage = defaultErrorMessage;
    }

    public void setTestMode(boolean testMode) {
        mTestMode = testMode;
    }

    /**
     * The delay reaches TestClient only when createServices next runs in test mode, and the
     * one-argument overload keeps the previous delay.
     */
    public void setTestMode(boolean testMode, int testModeDelay) {
        mTestMode = testMode;
        mTestModeDelay = testModeDelay;
    }

    public void setToken(String token) {
        this.mToken = token;
    }

    /**
     * Collects the settings for StitchServiceManager. The constructor takes the required values,
     * and the chained setters return a raw Builder, so chaining drops the type parameter T that
     * optionalServices uses.
     */
    public static class Builder<T> {
        private Context context;
        private String serviceUrl;
        private String username;
        private String defaultErrorMessage;
        private List<Class<T>> optionalServices;
        /**
         * Handed to ProxyAuthDelegate, where null keeps its default positions.
         */
        int[] featurePositions;
        boolean loggingEnabled;
        ResponseCodeCallback responseCodeCallback;
        private Map<String, String> optionalHeaders;
        /**
         * In seconds, and used for both the read and the connect timeout.
         */
        int timeout;

        public Builder(Context context, String serviceUrl, String username, int[] featurePositions, int timeout) {
            this.context = context;
            this.serviceUrl = serviceUrl;
            this.username = username;
            this.featurePositions = featurePositions;
            this.timeout = timeout;
        }

        /**
         * Each call makes a new manager, which reads the key asset and builds every service again.
         */
        public StitchServiceManager build() {
            return new StitchServiceManager(this);
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder featurePositions(int[] featurePositions) {
            this.featurePositions = featurePositions;
            return this;
        }

        public Builder loggingEnabled(boolean loggingEnabled) {
            this.loggingEnabled = loggingEnabled;
            return this;
        }

        public Builder optionalHeaders(Map<String, String> optionalHeaders) {
            this.optionalHeaders = optionalHeaders;
            return this;
        }

        public Builder optionalServices(List<Class<T>> optionalServices) {
            this.optionalServices = optionalServices;
            return this;
        }

        public Builder serviceUrl(String serviceUrl) {
            this.serviceUrl = serviceUrl;
            return this;
        }


        public Builder setDefaultErrorMessage(String defaultErrorMessage) {
            this.defaultErrorMessage = defaultErrorMessage;
            return this;
        }

        public Builder setResponseCodeCallback(ResponseCodeCallback responseCodeCallback) {
            this.responseCodeCallback = responseCodeCallback;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

    }

    /**
     * Invoked only through requestUnauthorized, which callers trigger themselves; the manager does
     * not inspect response codes.
     */
    public interface ResponseCodeCallback {
        void unAuthorized();
    }


}
