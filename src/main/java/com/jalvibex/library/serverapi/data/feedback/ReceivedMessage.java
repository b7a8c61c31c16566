package com.jalvibex.library.serverapi.data.feedback;

/**
 * A message as the server keeps it; versionChangedFrom is set on the first message after the app
 * version changed.
 */
public class ReceivedMessage extends Message {
    public enum Status {
        Unread,
        Read
    }

    public static class Environment {
        public App app = new App();
    }

    public static class App {
        public String version;
    }

    public String id;
    public MessageType type;
    public Status status;
    public boolean isSynthetic;
    public String versionChangedFrom;
    public Environment environment = new Environment();
    public String text;
    public long timestamp;

    @Override
    public MessageType getType() {
        return type;
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }
}
