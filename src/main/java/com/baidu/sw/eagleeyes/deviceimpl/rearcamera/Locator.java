/*
 * Declares native image-analysis entry points, which OldCapture uses through analyze. Its static
 * block loads the native library named OpenCV when the class first loads, so that class load fails
 * if the library is absent.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

public class Locator {
	public native int analyze(byte[] data, int width, int height, int count);

	public native byte[] filtertest(byte[] data, int width, int height);

	public native int[] border(byte[] data, int width, int height);

	public native int[] offer(byte[] data, int width, int height);

	public native boolean init(byte[] imgData, int width, int height,
							   int endImgWidth, int endImgHeight, int offsetX, int offsetY);

	static {
		System.loadLibrary("OpenCV");
	}
}
