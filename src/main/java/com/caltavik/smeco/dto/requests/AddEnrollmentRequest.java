package com.caltavik.smeco.dto.requests;

import com.caltavik.stitchclientandroid.dto.request.Request;

/**
 * Enrolls this device's contact (channel and FCM token) in a program of a customer account.
 */
public class AddEnrollmentRequest implements Request {
    private String accountId;
    private String programCode;
    private String channelType;
    private String contact;

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setProgramCode(String programCode) {
        this.programCode = programCode;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }
}
