package com.jalvibex.library;

/**
 * Decides which accelerometer readings are strong moves: those above the threshold, in g, while
 * resumed. They go to the shake handler.
 */
public class MotionMonitor {
    private static volatile MotionMonitor current;
    private volatile float threshold = 2.7f;
    private volatile boolean active;

    public MotionMonitor() {
        current = this;
    }

    static MotionMonitor getCurrent() {
        return current;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    public void resume() {
        active = true;
    }

    public void pause() {
        active = false;
    }

    void onAcceleration(float gForce) {
        SensorHandler handler = SensorHandler.getCurrent();
        if (active && gForce > threshold && handler != null) {
            handler.onStrongMove();
        }
    }
}
