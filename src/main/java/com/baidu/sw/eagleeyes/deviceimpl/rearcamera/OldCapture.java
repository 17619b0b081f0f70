/*
 * Captures preview frames from the default camera into an offscreen texture and batches count
 * consecutive NV21 frames into one array for native analysis. Any result other than -1 is wrapped
 * in an AnalyzeResult and passed to the frame callback. setParam must precede start, since start
 * reads the image size from it. A single callback buffer is handed back to the camera after every
 * frame.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;

import com.baidu.sw.eagleeyes.AnalyzeResult;
import com.baidu.sw.eagleeyes.CaptureParameter;
import com.baidu.sw.eagleeyes.Device;
import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.FrameCallback;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class OldCapture implements Camera.PreviewCallback, Device {

	Context context;
	CaptureParameter param;
	FrameCallback eachFrame;
	Camera camera;

	byte[] buffer;

	SurfaceTexture surfaceTexture;

	Locator locator = new Locator();

	/**
	 * Number of frames packed into one analysis batch.
	 */
	int count = 8;

	byte[] transfer;

	/**
	 * Wraps transfer so each put appends one frame and advances the position.
	 */
	ByteBuffer bufHolder;

	boolean stoped;

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (!stoped) {
			// collect count frames before running the analysis
			bufHolder.put(data);
			// The batch is full after count puts; e.g. 640x480 gives 460800 bytes per frame and
			// 3686400 for eight.
			if (bufHolder.position() == bufHolder.limit()) {
				EagleLog.v("analyze", "start");
				int result = locator.analyze(transfer, param.imgWidth,
						param.imgHeight, count);
				EagleLog.v("analyze", "end");
				// Resets the position to 0 so the next batch overwrites transfer from the start.
				bufHolder.clear();
				if (result != -1) {
					AnalyzeResult res = new AnalyzeResult();
					res.setInstruction(result);
					eachFrame.onInstruction(res);
				}
			}
			// With setPreviewCallbackWithBuffer, the camera delivers no further frame until a
			// buffer is queued again.
			camera.addCallbackBuffer(buffer);
		}
	}

	@Override
	public boolean connnect() {
		return true;
	}

	@Override
	public void start(Context context) {
		
		this.context = context;
		surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		camera = Camera.open();
		
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(param.imgWidth, param.imgHeight);
		List<int[]> list = parameters.getSupportedPreviewFpsRange();
		// Uses the first range the camera reports as supported.
		parameters.setPreviewFpsRange(list.get(0)[0], list.get(0)[1]);
		try {
			camera.setParameters(parameters);
			camera.setPreviewTexture(surfaceTexture);
			camera.setPreviewCallbackWithBuffer(this);
			// NV21 frame size
			int seg = param.imgWidth * param.imgHeight * 3 / 2;
			buffer = new byte[seg];
			transfer = new byte[seg * count];
			bufHolder = ByteBuffer.wrap(transfer);
			camera.addCallbackBuffer(buffer);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Set even when setup throws, so callbacks would be processed from here on.
		stoped = false;
	}

	@Override
	public void stop() {
		// EagleService stops the capture on destroy, also when it isn't running.
		if (camera == null) {
			return;
		}
		// Set before stopping so a late preview callback does no work.
		stoped = true;
		camera.stopPreview();
		camera.release();
		camera = null;
		surfaceTexture.release();
	}

	@Override
	public void setFrameCallback(FrameCallback callback) {
		eachFrame = callback;
	}

	@Override
	public void setParam(CaptureParameter param) {
		this.param = param;
	}
}
