/*
 * Registers itself for accelerometer events on resume and unregisters on pause; the listening flag
 * makes repeated calls of either harmless. Each event's three axes are divided by standard gravity
 * and combined into one magnitude. That magnitude goes to whichever motion monitor is current, or
 * nowhere when there is none.
 */
package com.jalvibex.library;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;

/**
 * Listens to the accelerometer while capture runs and hands each reading, in g, to the motion
 * monitor.
 */
public class SensorsComponent implements Component, SensorEventListener {
    private final SensorManager sensorManager;
    private boolean listening;

    public SensorsComponent(Application app) {
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public synchronized void resume() {
        // With no sensor service or no accelerometer, resume does nothing and the component stays
        // idle.
        Sensor accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (!listening && accelerometer != null) {
            // registerListener reports whether registration worked, so a failed attempt leaves
            // listening false and the next resume tries again.
            listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public synchronized void pause() {
        if (listening) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    @Override
    public HashMap getState() {
        return null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        MotionMonitor monitor = MotionMonitor.getCurrent();
        if (monitor != null) {
            // Length of the acceleration vector in g; a device at rest reads about 1, since values
            // 0, 0 and 9.81 divide down to 0, 0 and 1.
            monitor.onAcceleration((float) Math.sqrt(x * x + y * y + z * z));
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
