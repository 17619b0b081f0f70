/*
 * Integer device kind codes; NONE is the default in the manager and frame classes.
 */
package com.baidu.sw.eagleeyes.core;

public class DeviceType {

    final public static int NONE = 0;
    final public static int CAMERA = 1;
    final public static int REARCAMERA_VR = 2;
    final public static int LEAP_MOTION = 3;

}
