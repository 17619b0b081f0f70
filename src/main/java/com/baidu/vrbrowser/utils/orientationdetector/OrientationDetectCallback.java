/*
 * Receiver for orientation events in degrees: target reached, first change in a run, and each
 * sensor reading.
 */
package com.baidu.vrbrowser.utils.orientationdetector;

public interface OrientationDetectCallback {

    void onOrientationReached(int orientation);

    void onFirstOrientationChange(int orientation);

    void onSensorOrientationReached(int realOrientation);
}
