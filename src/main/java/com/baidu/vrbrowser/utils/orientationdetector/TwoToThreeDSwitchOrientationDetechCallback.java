/*
 * Host hooks: told when the switch condition holds, and asked whether the session started in 3D.
 */
package com.baidu.vrbrowser.utils.orientationdetector;

public interface TwoToThreeDSwitchOrientationDetechCallback {
    void onSwitchConditionMatched();

    boolean wasStartFrom3D();
}
