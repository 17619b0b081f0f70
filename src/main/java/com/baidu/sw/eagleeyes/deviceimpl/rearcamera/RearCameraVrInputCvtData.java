/*
 * Rear-camera input carrying the frame size and an axis-aligned hand rectangle, which
 * RcvPropertyHandle checks for size and position before use.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import android.graphics.Rect;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

public class RearCameraVrInputCvtData extends FrameInputCvtData {
	public int width;
	public int height;
	public Rect handrect;

	public RearCameraVrInputCvtData() {
		devicetype = DeviceType.REARCAMERA_VR;
		width = 0;
		height = 0;
	}
	

}
