/*
 * The constructor looks up the accelerometer and registers this object, and stop and start remove
 * and re-add it. Each reading in onSensorChanged is compared with the previous one held in lastX,
 * lastY and lastZ. A large enough jump calls the listener, which may be set or replaced at any
 * time and may be null.
 */
package com.evlezo.model;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects a shake from the accelerometer: a jump in acceleration between two readings larger
 * than the threshold. Listening begins on construction; after one shake the next is reported only
 * once the minimum interval has passed.
 */
public class ShakeManager implements SensorEventListener {

    // Change of the acceleration vector between two readings, in m/s².
    private static final float SHAKE_THRESHOLD = 14f;
    private static final long MIN_INTERVAL_NANOS = 1000000000L;

    private final SensorManager sensorManager;
    private final Sensor accelerometer;
    private OnShakeListener onShakeListener;
    private boolean listening;

    private boolean hasLast;
    private float lastX;
    private float lastY;
    private float lastZ;
    /**
     * Set one interval back so the first shake is never held off: with a timestamp of 0, 0 -
     * (-1e9) = 1e9 meets the bound.
     */
    private long lastShakeNanos = -MIN_INTERVAL_NANOS;

    public ShakeManager(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Null when there is no sensor service or no accelerometer; start then returns early and
        // no shake is ever reported.
        accelerometer = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        start();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        onShakeListener = listener;
    }

    public void start() {
        if (listening || accelerometer == null) {
            return;
        }
        // Cleared so the first reading after a restart is only stored, not compared with one taken
        // before stop.
        hasLast = false;
        // Stays false if registration fails, so a later start tries again.
        listening = sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    public void stop() {
        if (!listening) {
            return;
        }
        sensorManager.unregisterListener(this);
        listening = false;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        if (hasLast) {
            float dx = x - lastX;
            float dy = y - lastY;
            float dz = z - lastZ;
            // Example: (0, 0, 9.8) then (10, 0, 20) gives dx 10, dy 0, dz 10.2, so jump = √204.04
            // ≈ 14.28, which is above 14.
            double jump = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // A jump inside the interval is dropped without moving lastShakeNanos, so the interval
            // counts from the last reported shake.
            if (jump > SHAKE_THRESHOLD && event.timestamp - lastShakeNanos >= MIN_INTERVAL_NANOS) {
                lastShakeNanos = event.timestamp;
                if (onShakeListener != null) {
                    onShakeListener.onShake();
                }
            }
        }
        // Stored on every reading, whether or not it triggered, so each comparison uses the
        // reading just before it.
        hasLast = true;
        lastX = x;
        lastY = y;
        lastZ = z;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OnShakeListener {
        void onShake();
    }
}
