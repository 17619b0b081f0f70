package com.baidu.vrbrowser2d.utils.orientationDetector;

public interface TwoToThreeDSwitchOrientationDetechCallback {
	void onSwitchConditionMatched();
	boolean wasStartFrom3D();
}
