package com.caltavik.stitchclientandroid.callbacks;

import android.util.Log;

import com.caltavik.stitchclientandroid.StitchServiceBus;
import com.caltavik.stitchclientandroid.manager.StitchServiceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Each request's callback is itself the bus event: success or failure fills its fields and posts
 * it, unless cancelled first.
 */
public abstract class StitchCallback<T> implements Callback<T> {

    /**
     * Network Unavailable Error code
     */
    private final int NO_CONNECTION_CODE = -1;

    /**
     * Error code returned by server when the token expires
     */
    private static final int UNAUTHORIZED = 401;

    /**
     * Error code returned by server when something goes wrong in server
     */
    private static final int INTERNAL_ERROR = 500;

    /**
     * Response Headers from the server
     */
    private List<Header> headerList;

    /**
     * Object response from the server
     */
    private T response;

    /**
     * Flag indicating the error status of the request
     */
    private boolean error;

    /**
     * Message of the error
     */
    private String errorMessage;

    /**
     * Title the error
     */
    private String errorTitle;

    /**
     * Status code
     */
    private int responseCode;

    /**
     * Flag used to decide weather to notify the bus with the response
     */
    private boolean isCanceled;

    /**
     * Tag used to differentiate requests
     */
    private String tag;


    /**
     * A Instance of {@link StitchServiceManager}
     */
    private final StitchServiceManager manager;

    /**
     * Constructor for the callback
     *
     * @param manager_ The current {@link StitchServiceManager}
     * @param context_ the tag representing the request
     */
    public StitchCallback(StitchServiceManager manager_, String context_) {
        this.manager = manager_;
        this.tag = context_;
        // Registering in the constructor means the request counts as active from creation; success
        // and failure later report completion by tag.
        manager.addActiveRequest(this);
    }

    /**
     * Override for the success method of {@link retrofit.Callback}
     *
     * @param o Response body
     * @param response Response
     */
    @Override
    public void success(T o, Response response) {

        // A cancelled callback ignores the result entirely: no completion report, no token update,
        // no bus post.
        if (!isCanceled) {

            this.response = o;
            setHeaderList(response.getHeaders());

            this.manager.serviceRequestCompleted(this.getTag());

            // Each UserAuthToken header replaces the stored token, so with duplicates the last one
            // wins; the name match is case-sensitive.
            for (Header header : this.headerList) {
                if (header.getName().equals("UserAuthToken")) {
                    this.manager.setToken(header.getValue());
                }
            }

            // Subscribers registered for this concrete callback class receive it and read the body
            // through getResponse.
            StitchServiceBus.getInstance().post(this);
        }
    }

    /**
     * Gets triggered when the request fails
     *
     * @param error {@link retrofit.RetrofitError}
     */
    @Override
    public void failure(RetrofitError error) {
        if (!isCanceled) {
            this.manager.serviceRequestCompleted(this.getTag());
            // Stays 0 when error is null or carries no response; connectivity failures use -1
            // instead.
            int statusCode = 0;
            String message = this.manager.getDefaultErrorMessage();
            String title = "Request Failed";

            if (error != null) {
                if (error.getMessage() != null) {
                    Log.d("RETROFIT ERROR", error.getMessage());

                    // Exact match only; a parseable response body can still override this text.
                    if ("timeout".equals(error.getMessage())) {
                        message = "Connection timed out. Please try again.";
                    }
                }

                if (error.getMessage() != null && error.getMessage().equals("No connectivity")) {
                    message = "We could not contact our servers. Please check your internet connection and try again.";
                    statusCode = NO_CONNECTION_CODE;
                } else {
                    try {
                        // A null response throws NullPointerException here, caught below, leaving
                        // status 0 and the default message.
                        statusCode = error.getResponse().getStatus();
                        JSONObject errorResponse = null;

                        errorResponse = new JSONObject(new String(((TypedByteArray) error.getResponse().getBody()).getBytes()));

                        // For 500 responses the server's message and title are ignored and the
                        // defaults are shown.
                        if (statusCode != INTERNAL_ERROR) {
                            // get throws JSONException when "message" is absent, which also skips
                            // reading the title.
                            if (errorResponse.get("message") instanceof  String) {
                                message = errorResponse.get("message").toString();
                            }

                            if (errorResponse.has("title")) {
                                title = errorResponse.getString("title");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e1) {
                        e1.printStackTrace();
                    }
                }

                // A 401 notifies the manager, but the failure is still posted to the bus below.
                if (statusCode == UNAUTHORIZED) {
                    this.manager.requestUnauthorized();
                }

            }
            // Failure state is always set, even when error is null, so subscribers can rely on
            // hasError.
            this.setError(true);
            this.setErrorMessage(message);
            this.setErrorTitle(title);
            this.setResponseCode(statusCode);

            StitchServiceBus.getInstance().post(this);
        }
    }

    /**
     * Cancels the callback. The bus will not be notified
     */
    public void cancel() {
        // Must be called before the response arrives; it does not undo a result already delivered.
        this.isCanceled = true;
    }

    /**
     * Get Message of the error
     *
     * @return The message
     */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * Get Title of the error
     *
     * @return The message
     */
    public String getErrorTitle() {
        return errorTitle;
    }

    /**
     * Gets HeadersList to get token
     *
     * @return the List<Header>
     */
    public List<Header> getHeaderList() {
        return headerList;
    }

    /**
     * Get Response Object
     *
     * @return The response Object
     */
    public T getResponse() {
        return response;
    }

    /**
     * Get Response code of the status
     *
     * @return Status code
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Gets the Tag of the request
     *
     * @return The tag of the request
     */
    public String getTag() {
        return tag;
    }

    /**
     * Getter to indicate if there has been an error
     *
     * @return A boolean indicating the error state
     */
    public boolean hasError() {
        return error;
    }

    /**
     * Flag is the request ends in error
     *
     * @param error <code>boolean</code> indicating the flag
     */
    public void setError(boolean error) {
        this.error = error;
    }

    /**
     * Setter for the error message
     *
     * @param errorMessage The String representing the error responded by the server
     */
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Setter for the error title
     *
     * @param errorTitle The String representing the error title responded by the server
     */
    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    /**
     * Sets headers list
     *
     * @param headerList List of Headers
     */
    public void setHeaderList(List<Header> headerList) {
        this.headerList = headerList;
    }

    /**
     * Sets response code
     *
     * @param responseCode Status code of the response
     */
    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
