package com.jalvibex.library;

/**
 * Loading state of the feedback conversation.
 */
public class FeedbackState {
    public enum ErrorType {
        General,
        Unsupported
    }

    public volatile boolean loading;
    public volatile boolean endReached;
    public volatile ErrorType error;
}
