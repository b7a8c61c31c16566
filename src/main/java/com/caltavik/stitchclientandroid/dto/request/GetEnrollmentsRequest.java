package com.caltavik.stitchclientandroid.dto.request;

import java.util.List;

/**
 * Asks for the enrollments of one contact (on a channel) in each of the given accounts.
 */
public class GetEnrollmentsRequest implements Request {
    private List<String> accountIds;
    private String channelType;
    private String contact;

    public void setAccountIds(final List<String> accountIds) {
        this.accountIds = accountIds;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setContact(final String contact) {
        this.contact = contact;
    }
}
