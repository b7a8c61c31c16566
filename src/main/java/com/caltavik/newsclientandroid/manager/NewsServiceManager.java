/*
 * Holds one process-wide Retrofit service for a news feed, built by initializeWithXML from a full
 * feed URL. The URL is split into a scheme-and-host base and a path kept for later requests. The
 * service uses an OkHttp client with the connectivity interceptor, equal read and connect
 * timeouts, and a Simple XML converter. getService returns null until initializeWithXML has run.
 * On devices below Android 5.1 the client is also set up to negotiate TLS 1.2. The cookie string
 * is only stored and tested by hasOpenSession, and no code in this class sends it.
 */
package com.caltavik.newsclientandroid.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * This class lets us create a static instance of the appropriate Retrofit object.
 * It also exposes the restService object created and maintains a cookie value.
 */
public class NewsServiceManager<T> {


    /**
     * This field is shared across all type arguments. getInstance returns the raw type, so callers
     * choose T where they use it.
     */
    private static NewsServiceManager instance;
    private T restService;
    private String path;
    private String cookie;

    /**
     * @return a static instance of this class
     */
    public static synchronized NewsServiceManager getInstance() {
        // The method is synchronized on the class, so two threads on first access cannot each
        // create an instance.
        if (instance == null) {
            instance = new NewsServiceManager();
        }
        return instance;
    }

    private NewsServiceManager() {
    }

    /**
     * Initialize a manager based on a News service
     * @param accountHost the account host name
     * @param serviceInterface the interface class
     */
    public void initializeWithXML(Context context, Class<T> serviceInterface, String accountHost, int timeout) {
        // This base is used only when accountHost fails to parse, and path then keeps its previous
        // value.
        String host = "http://www.google.com";
        try {
            URL url = new URL(accountHost);
            host = url.getProtocol() + "://" + url.getHost();
            setPath(url.getPath().replaceFirst("/",""));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // The system service is cast straight to ConnectivityManager, and the interceptor queries
        // it on every request.
        OkHttpClient client = buildHttpClient(timeout, context, (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .baseUrl(host)
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict(new Persister(new AnnotationStrategy())))
                .client(client)
                // answers reach the screens on the main thread, as Retrofit does itself on a device
                .callbackExecutor(new Handler(Looper.getMainLooper())::post);
        Retrofit retrofit = retrofitBuilder.build();
        // Each call replaces the service, while anyone already holding an earlier getService
        // result keeps the old proxy.
        this.restService = retrofit.create(serviceInterface);
    }


    private static OkHttpClient buildHttpClient(int timeOutDuration, Context context, ConnectivityManager cm) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(timeOutDuration, TimeUnit.SECONDS)
                .connectTimeout(timeOutDuration, TimeUnit.SECONDS);

        clientBuilder.addInterceptor(new CombinedInterceptor(context, cm));


        return enableTls12OnPreLollipop(clientBuilder).build();
    }

    public static OkHttpClient.Builder enableTls12OnPreLollipop(OkHttpClient.Builder client) {
        // Only API levels below 22 take this branch; newer devices keep OkHttp's default socket
        // factory and connection specs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                TrustManagerFactory trustManagerFactory =
                        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the platform's default trusted
                // certificates.
                trustManagerFactory.init((KeyStore) null);
                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                // OkHttp's sslSocketFactory overload needs the X509TrustManager passed explicitly,
                // so anything other than a single X509 manager stops the setup.
                if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                    throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
                }
                X509TrustManager trustManager = (X509TrustManager) trustManagers[0];

                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                sc.init(null, new TrustManager[] { trustManager }, null);
                client.sslSocketFactory(new Tls12SocketFactory(sc.getSocketFactory()), trustManager);

                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .tlsVersions(TlsVersion.TLS_1_2)
                        .build();

                // OkHttp tries a TLS 1.2-only modern spec first, then the broader compatible one.
                // CLEARTEXT keeps plain http bases, such as the fallback, allowed.
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);

                client.connectionSpecs(specs);
            } catch (Exception exc) {
                Log.e("OkHttpTLSCompat", "Error while setting TLS 1.2", exc);
            }
        }

        return client;
    }

    public void clearCookie() {
        setCookie(null);
    }

    public String getPath() {
        return path;
    }

    public T getService() {
        return restService;
    }

    /**
     * This is true once a non-null cookie is set; clearCookie or setCookie(null) make it false
     * again.
     */
    public boolean hasOpenSession() {
        return (cookie != null);
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
