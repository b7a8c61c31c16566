/*
 * Mutable holder for a channel type, the current device token and a set of earlier tokens, with
 * plain getters and setters. It extends no class and does not implement Request.
 */
package com.caltavik.stitchclientandroid.dto.request;

import java.util.Set;

public class CheckInRequest {
    private String channelType;
    private String deviceToken;
    /**
     * The set reference is stored as given and stays null until set, so readers must handle its
     * absence.
     */
    private Set<String> previousDeviceTokens;

    public String getChannelType() {
        return channelType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public Set<String> getPreviousDeviceTokens() {
        return previousDeviceTokens;
    }

    public void setChannelType(final String channelType) {
        this.channelType = channelType;
    }

    public void setDeviceToken(final String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setPreviousDeviceTokens(Set<String> previousDeviceTokens) {
        this.previousDeviceTokens = previousDeviceTokens;
    }

}
