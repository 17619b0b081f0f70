/*
 * Integer command codes 0 to 3, declared as interface constants.
 */
package com.baidu.vrbrowser.unity.constant;

public interface UnityConst {

    int cmdNetworkConnectionFailed = 0;
    int cmdNetworkSwitchToTelNet = 1;
    int cmdNetworkConnectionRestored = 2;
    int cmdAutoTest = 3;


}
