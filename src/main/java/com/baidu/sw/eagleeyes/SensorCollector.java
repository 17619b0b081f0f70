/*
 * Listens to the linear-acceleration and rotation-vector sensors and caches the first three values
 * of the latest event from each. Each triple has its own lock, so a getter never returns a triple
 * mixed from two events. startSensor must be called before the cached values change from zero, and
 * stopSensor unregisters both sensors.
 */
package com.baidu.sw.eagleeyes;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.baidu.sw.eagleeyes.base.Point3D;

class SensorCollector implements SensorEventListener {
    /**
     * Separate locks let acceleration and rotation updates proceed without blocking each other.
     */
    final Object accSync = new Object();
    final Object angSync = new Object();

    float accelerationX;
    float accelerationY;
    float accelerationZ;

    float angularX;
    float angularY;
    float angularZ;

    SensorManager manager;
    Sensor accSensor;
    Sensor rotSensor;

    public SensorCollector(Context activity) {
        manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // getDefaultSensor returns null on a device without that sensor type.
        accSensor = manager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        rotSensor = manager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
    }
    public void startSensor(){
        manager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_UI);
        manager.registerListener(this, rotSensor, SensorManager.SENSOR_DELAY_UI);
    }
    public void stopSensor(){
        manager.unregisterListener(this, accSensor);
        manager.unregisterListener(this, rotSensor);
    }

    /**
     * Returns the first three rotation-vector values, not angles computed from them. All three are
     * 0 until the first rotation event arrives.
     */
    public Point3D getAngular(){
        synchronized (angSync)
        {
            return new Point3D(angularX, angularY, angularZ);
        }
    }

    public Point3D getAccelaration(){
        synchronized (accSync)
        {
            return new Point3D(accelerationX, accelerationY, accelerationZ);
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        // Events are matched by sensor identity, and each event updates only the triple for its
        // own sensor.
        if (sensorEvent.sensor == rotSensor) {
            synchronized (angSync) {
                angularX = sensorEvent.values[0];
                angularY = sensorEvent.values[1];
                angularZ = sensorEvent.values[2];
            }

        }
        if (sensorEvent.sensor == accSensor) {
            synchronized (accSync) {
                accelerationX = sensorEvent.values[0];
                accelerationY = sensorEvent.values[1];
                accelerationZ = sensorEvent.values[2];
            }
        }

    }

}
