package com.caltavik.stitchclientandroid.dto.notifi.model;

/**
 * An alert sent to a device. createdAt is the server's ISO date-time text.
 */
public class Message {
    private String id;
    private String message;
    private String createdAt;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
