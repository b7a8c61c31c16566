package com.caltavik.stitchclientandroid.dto.request;

import com.caltavik.stitchclientandroid.dto.Credentials;

/**
 * Base of the requests that name their user and account in a nested credentials object.
 */
public class CredentialsRequest implements Request {
    private Credentials credentials;

    public CredentialsRequest() {
    }

    public CredentialsRequest(final Credentials credentials) {
        this.credentials = credentials;
    }

    public void setCredentials(final Credentials credentials) {
        this.credentials = credentials;
    }
}
