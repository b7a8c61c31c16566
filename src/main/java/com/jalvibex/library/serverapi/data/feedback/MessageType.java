package com.jalvibex.library.serverapi.data.feedback;

/**
 * Who wrote a feedback message.
 */
public enum MessageType {
    User,
    Developer
}
