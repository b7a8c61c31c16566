/*
 * Base Retrofit callback that stores the result or an error text, then posts itself on the
 * NewsServiceBus singleton, so subscribers receive the whole callback object. It calls
 * serviceCompleted before posting, so isServiceRunning is already false when subscribers run. Once
 * Cancel has been called, both methods return without storing, clearing or posting anything.
 */
package com.caltavik.newsclientandroid.callback;

import android.util.Log;

import com.caltavik.newsclientandroid.NewsServiceBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class NewsCallback <T> implements Callback<T> {

    private boolean error;
    private String errorTitle;
    private String errorMessage;
    private int responseCode;
    private T response;
    private boolean isCanceled;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (!isCanceled) {
            // Retrofit gives a null body for a non-success status; error stays false in that case,
            // so only transport failures set it.
            this.response = response.body();
            NewsServiceBus.getInstance().serviceCompleted();
            NewsServiceBus.getInstance().post(this);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (!isCanceled) {
            NewsServiceBus.getInstance().serviceCompleted();
            // The throwable's message is logged only when present, while the title and message
            // stored for subscribers are fixed whatever the cause.
            if(t.getMessage() != null)
                Log.d("RETROFIT ERROR", t.getMessage());
            this.setError(true);
            this.setErrorMessage("Unable to retrieve news feed at this time. Please try again later.");
            this.setErrorTitle("Get News Request Failed");
            NewsServiceBus.getInstance().post(this);
        }

    }

    /**
     * Does not clear the bus's pending request; cancelService clears it after calling this.
     */
    public void Cancel() {
        this.isCanceled = true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public T getResponse() {
        return response;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean hasError() {
        return error;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public void setResponse(T response) {
        this.response = response;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
