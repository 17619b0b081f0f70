/*
 * Input frame record holding a timestamp and a device type.
 */
package com.baidu.sw.eagleeyes.core;

public class FrameInputCvtData {
    public long timestamp = 0;
    public int devicetype = DeviceType.NONE;
}
