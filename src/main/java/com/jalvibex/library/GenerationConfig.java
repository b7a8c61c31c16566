/*
 * Holds the settings of one recording generation: its number, start time, fragment length,
 * orientation, frame rate and video size. Every field is final and set only by the constructor, so
 * different settings need a new instance.
 */
package com.jalvibex.library;

import android.util.Size;

import com.jalvibex.library.contracts.types.FrameRate;

import java.util.concurrent.TimeUnit;

/**
 * The settings one recording (a generation of fragments) runs with, fixed when it starts.
 */
public class GenerationConfig {
    private final long generation;
    private final long startTimeMs;
    private final long fragmentDurationSeconds;
    private final ScreenOrientation orientation;
    private final FrameRate frameRate;
    private final Size videoSize;

    public GenerationConfig(long generation, long startTimeMs, long fragmentDurationSeconds, ScreenOrientation orientation,
                            FrameRate frameRate, Size videoSize) {
        this.generation = generation;
        this.startTimeMs = startTimeMs;
        this.fragmentDurationSeconds = fragmentDurationSeconds;
        this.orientation = orientation;
        this.frameRate = frameRate;
        this.videoSize = videoSize;
    }

    public long getGeneration() {
        return generation;
    }

    /**
     * The start time is stored in milliseconds and converted on each call. TimeUnit.convert
     * truncates, so 1500 ms read in SECONDS gives 1.
     */
    public long getStartTime(TimeUnit unit) {
        return unit.convert(startTimeMs, TimeUnit.MILLISECONDS);
    }

    public long getFragmentDurationSeconds() {
        return fragmentDurationSeconds;
    }

    public ScreenOrientation getOrientation() {
        return orientation;
    }

    public FrameRate getFrameRate() {
        return frameRate;
    }

    public Size getVideoSize() {
        return videoSize;
    }
}
