package com.baidu.vrbrowser.unity.headtracker.sensors;

import android.hardware.SensorEventListener;

/**
 * Provides events from the sensors of the device.
 *
 * This should be a wrapper of SensorManager that allows fake implementations for testing.
 */
public interface SensorEventProvider {
    /**
     * Registers a SensorEventListener to receive sensor events.
     */
    void registerListener(SensorEventListener sensorListener);

    /**
     * Unregisters a listener so that it no longer receives sensor events.
     */
    void unregisterListener(SensorEventListener sensorListener);

    /**
     * Paired with stop(); registering a listener is a separate call from starting the provider.
     */
    void start();

    void stop();
}
