package com.jalvibex.library.serverapi.data.feedback;

/**
 * A feedback message as the chat shows it.
 */
public abstract class Message {
    public abstract MessageType getType();

    public abstract CharSequence getText();

    public abstract long getTimestamp();
}
