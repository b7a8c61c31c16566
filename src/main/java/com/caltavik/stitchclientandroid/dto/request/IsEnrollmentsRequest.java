/*
 * Carries a list of account ids together with one channel type and one device token, as a plain
 * bean with no superclass and no Request interface.
 */
package com.caltavik.stitchclientandroid.dto.request;

import java.util.List;

public class IsEnrollmentsRequest
{
    /**
     * The list reference is stored and returned directly, so changes a caller makes after setting
     * it show through the getter.
     */
    private List<String> accountIds;
    private String channelType;
    private String deviceToken;

    public List<String> getAccountIds() {
        return accountIds;
    }

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setAccountIds(final List<String> accountIds) {
        this.accountIds = accountIds;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
