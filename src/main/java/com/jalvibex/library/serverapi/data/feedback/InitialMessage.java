package com.jalvibex.library.serverapi.data.feedback;

/**
 * A message the user wrote that the server has not confirmed yet.
 */
public class InitialMessage extends Message {
    public String text;
    public long created_on;

    @Override
    public MessageType getType() {
        return MessageType.User;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public long getTimestamp() {
        return created_on;
    }
}
