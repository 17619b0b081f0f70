/*
 * Per-frame rear-camera input carrying the frame size and a rotated hand rectangle, tagged with
 * the rear-camera device type by its constructor.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

public class CamShiftData extends FrameInputCvtData{
	public int width;
	public int height;
	public RotatedRect handrect;

	public CamShiftData() {
		devicetype = DeviceType.REARCAMERA_VR;
		width = 0;
		height = 0;
	}
}
