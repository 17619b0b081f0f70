package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

/**
 * A hand rectangle turned by angle degrees around its position, as CamShift tracking reports it.
 */
public class RotatedRect {
    public int x;
    public int y;
    public int width;
    public int height;
    public int angle;
}
