/*
 * Receives each encoded frame as bytes; VideoCapture implements it to send frames to its socket.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

interface EncodeCallback
{
	void onFrameReady(byte[] data);
}
