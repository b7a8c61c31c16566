/*
 * Mutable pair of channel type and device token strings, both null until set. It extends no class
 * and does not implement Request.
 */
package com.caltavik.stitchclientandroid.dto.request;

public class GetMessagesRequest {
    private String channelType;
    private String deviceToken;

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }

}
