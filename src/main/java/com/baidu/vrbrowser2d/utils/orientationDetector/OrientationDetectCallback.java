/*
 * Callbacks the orientation detector posts to the main thread, each with degrees.
 */
package com.baidu.vrbrowser2d.utils.orientationDetector;

public interface OrientationDetectCallback {
	void onOrientationReached(int orientation);
	void onFirstOrientationChange(int orientation);
	void onSensorOrientationReached(int orientation);
}
