package com.jalvibex.library.data;

/**
 * Start or end of a stretch of frames left out of the video; synthetic ones close a stretch when
 * capture stops.
 */
public class SkipFrameEvent {
    public enum Type {
        Start,
        End
    }

    public final long Timestamp;
    public final Type EventType;
    public boolean IsSynthetic;

    public SkipFrameEvent(long timestamp, Type type) {
        Timestamp = timestamp;
        EventType = type;
    }

    public SkipFrameEvent withIsSynthetic(boolean synthetic) {
        IsSynthetic = synthetic;
        return this;
    }
}
