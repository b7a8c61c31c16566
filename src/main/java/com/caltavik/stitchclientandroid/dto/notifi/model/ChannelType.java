/*
 * Fixed set of five channel type constants, with no fields or methods.
 */
package com.caltavik.stitchclientandroid.dto.notifi.model;

public enum ChannelType {

    GCM,
    APN,
    IVR,
    E_MAIL,
    SMS
}
