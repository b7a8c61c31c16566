/*
 * Holds a new contact's account id, channel type, nickname and contact value in set-only fields
 * with no getters; each setter just stores its argument.
 */
package com.caltavik.stitchclientandroid.dto.request;

/**
 * Adds a contact to the Notifi article of a customer account.
 */
public class AddContactRequest {
    private String accountId;
    private String channelType;
    private String nickname;
    private String contact;

    public void setAccountId(final String accountId) {
        this.accountId = accountId;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setNickname(final String nickname) {
        this.nickname = nickname;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }
}
