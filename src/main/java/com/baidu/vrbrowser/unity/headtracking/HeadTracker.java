package com.baidu.vrbrowser.unity.headtracking;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;

/**
 * Tracks the head (the phone in the glasses) with the rotation vector sensor. The head view is the
 * rotation from the pose at the last reset to the current pose, as a 4x4 view matrix; it stays the
 * identity while no sensor reports.
 */
public class HeadTracker implements SensorEventListener {
    private static HeadTracker sInstance;

    private final SensorManager mSensorManager;
    private final float[] mDeviceToWorld = new float[16];
    private final float[] mResetPose = new float[16];
    private final float[] mHeadView = new float[16];
    private boolean mTracking = false;

    public static synchronized HeadTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HeadTracker(context.getApplicationContext());
        }
        return sInstance;
    }

    private HeadTracker(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Matrix.setIdentityM(mDeviceToWorld, 0);
        Matrix.setIdentityM(mResetPose, 0);
        Matrix.setIdentityM(mHeadView, 0);
    }

    public synchronized void startTracking() {
        if (mTracking || mSensorManager == null) {
            return;
        }
        Sensor sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GAME_ROTATION_VECTOR);
        if (sensor == null) {
            sensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
        if (sensor != null) {
            mTracking = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public synchronized void stopTracking() {
        if (mTracking) {
            mSensorManager.unregisterListener(this);
            mTracking = false;
        }
    }

    /**
     * Takes the current pose as the one looking straight ahead.
     */
    public synchronized void resetTracker() {
        System.arraycopy(mDeviceToWorld, 0, mResetPose, 0, 16);
        Matrix.setIdentityM(mHeadView, 0);
    }

    public synchronized void getLastHeadView(float[] headView, int offset) {
        System.arraycopy(mHeadView, 0, headView, offset, 16);
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(mDeviceToWorld, event.values);
        float[] worldToDevice = new float[16];
        Matrix.transposeM(worldToDevice, 0, mDeviceToWorld, 0);
        Matrix.multiplyMM(mHeadView, 0, worldToDevice, 0, mResetPose, 0);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
