/*
 * Serves Retrofit requests from raw app resources instead of the network. Each request is mapped
 * to a resource name built from the optional scenario, the HTTP method and the URL path. The
 * matching resource is opened, wrapped by TypedInputStream as the body of a 200 response, and
 * returned after a fixed sleep. setScenario changes which resources later calls resolve to.
 */
package com.caltavik.stitchclientandroid;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.mime.TypedInput;

public class TestClient implements Client {
    private Context context;
    private final int delay;
    private String scenario = null;

    public TestClient(Context context, int delay) {
        this.context = context;
        this.delay = delay;
    }

    public Response execute(Request request) throws IOException {
        URL url = new URL(request.getUrl());
        // The query string is not part of the path, and '/', '.' and '-' become '_' before
        // lowercasing, so scenario "empty" with GET /api/bill-history gives
        // empty_get_api_bill_history.
        String filename = ((scenario != null ? scenario + "_" : "") + request.getMethod() + url.getPath()).replaceAll("[\\/\\.\\-]", "_").toLowerCase();
        int id = this.context.getResources().getIdentifier(filename, "raw", this.context.getPackageName());
        // Zero means there is no such resource, so this throws before the sleep and a missing file
        // fails at once.
        if(id == 0) {
            Log.wtf("YourTag", "Could not find res/raw/" + filename + ".json");
            throw new IOException("Could not find res/raw/" + filename + ".json");
        }

        InputStream inputStream = this.context.getResources().openRawResource(id);

        String contentType = URLConnection.guessContentTypeFromStream(inputStream);
        if(contentType == null) {
            contentType = "application/json";
        }

        TypedInput body = new TypedInputStream(contentType, inputStream.available(), inputStream);

        SystemClock.sleep(delay);
        // The header list is empty, so no UserAuthToken header reaches the caller.
        return new Response(request.getUrl(), 200, "Content from res/raw/" + filename, new ArrayList<>(), body);
    }

    public void setScenario (String scenario_) {
        scenario = scenario_;
    }

    private static class TypedInputStream implements TypedInput {
        private final String mimeType;
        private final long length;
        private final InputStream stream;

        private TypedInputStream(String mimeType, long length, InputStream stream) {
            this.mimeType = mimeType;
            this.length = length;
            this.stream = stream;
        }

        public String mimeType() {
            return mimeType;
        }

        public long length() {
            return length;
        }

        /**
         * Returns the same stream each time, so the body can be read only once.
         */
        public InputStream in() throws IOException {
            return stream;
        }
    }
}
