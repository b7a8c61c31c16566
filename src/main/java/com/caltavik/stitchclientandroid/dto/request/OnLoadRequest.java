package com.caltavik.stitchclientandroid.dto.request;

/**
 * Asks for an account's Notifi data: contacts, programs and enrollments.
 */
public class OnLoadRequest {
    private String accountId;

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }
}
