package com.caltavik.stitchclientandroid.dto;

/**
 * Identifies the user and/or the energy account a CredentialsRequest is about. Fields left null
 * are not sent.
 */
public class Credentials {
    private String accountId;
    private String userId;

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
