/*
 * Wraps the accelerometer. setEnabled registers or unregisters this object at game rate, and each
 * reading passes its x and y values to the listener field. When the sensor service or the
 * accelerometer is missing, sensor is null, setEnabled does nothing and no readings arrive.
 */
package com.aldeza.fldpublicpro;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reads the accelerometer while enabled and hands the x/y tilt (m/s², about ±10) to the listener,
 * for steering by tilting the phone.
 */
public class OrientationHelper implements SensorEventListener {
    public interface Listener {
        void onAccelerate(float x, float y);
    }

    public Listener listener = null;
    public final SensorManager sensorManager;
    public final Sensor sensor;
    public boolean enabled = false;

    public OrientationHelper(Activity activity) {
        sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }

    public void setEnabled(boolean enable) {
        // Repeating the current state returns early, so the listener is never registered twice.
        if (enable == enabled || sensor == null) {
            return;
        }
        enabled = enable;
        if (enable) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The listener is read once, so a change between the null check and the call cannot null
        // it.
        Listener l = listener;
        if (l != null && event.values.length >= 2) {
            // The z value is not passed on.
            l.onAccelerate(event.values[0], event.values[1]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }
}
