/*
 * Rear-camera input holding a raw image and an int edge array, tagged with the rear-camera device
 * type; its size fields start at 0.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

public class RawEdge extends FrameInputCvtData {
	public byte[] imgData;
	public int[] edgeData;
	int width;
	int height;
	
	public RawEdge(){
		devicetype = DeviceType.REARCAMERA_VR;
		width = 0;
		height = 0;
	}

}
