/*
 * Streams camera preview frames through AvcEncoder and writes each encoded frame to a socket on a
 * dedicated handler thread. run reads text replies of the form instruction:x:y from the same
 * socket and reports them as AnalyzeResult objects to the frame callback. The working flag gates
 * both encoding and the receive loop, and stop clears it. Two static helpers check whether a
 * string looks like an IPv4 pattern or a host name.
 */
package com.baidu.sw.eagleeyes.deviceimpl.rearcamera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.baidu.sw.eagleeyes.AnalyzeResult;
import com.baidu.sw.eagleeyes.CaptureParameter;
import com.baidu.sw.eagleeyes.Device;
import com.baidu.sw.eagleeyes.FrameCallback;

import java.io.IOException;
import java.net.Socket;
import java.util.regex.Pattern;

public class VideoCapture implements Device, Runnable, Camera.PreviewCallback,
		EncodeCallback
{

	/**
	 * Runs socket writes on the netPoster thread rather than on the camera callback thread.
	 */
	Handler handler;

	HandlerThread thread;

	AvcEncoder avcCodec;

	Context context;

	SurfaceTexture surfaceTexture;

	public Camera camera;

	CaptureParameter param;

	byte[] buffer;

	Socket socket;

	FrameCallback callback;

	boolean working = false;

	@Override
	public boolean connnect()
	{
		return true;
	}

	/**
	 * Runs the receive loop in run on a new thread.
	 */
	private void startReceive()
	{
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void start(Context context)
	{
		this.context = context;
		thread = new HandlerThread("netPoster");
		thread.start();
		handler = new Handler(thread.getLooper());
		surfaceTexture = new SurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
		avcCodec = new AvcEncoder();
		camera = Camera.open();
		Camera.Parameters parameters = camera.getParameters();
		parameters.setPreviewSize(param.imgWidth, param.imgHeight);
		try
		{
			camera.setParameters(parameters);
			camera.setPreviewTexture(surfaceTexture);
			camera.setPreviewCallbackWithBuffer(this);
			// Sized for one NV21 frame, e.g. 640 x (240 + 480) = 460800 bytes.
			buffer =
					new byte[param.imgWidth * (param.imgHeight / 2 + param.imgHeight)];
			camera.addCallbackBuffer(buffer);
			camera.startPreview();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void stop()
	{
		// Clears the callback before stopping so no frame arrives during release.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
		surfaceTexture.release();
		avcCodec.close();
		try
		{
			if (socket != null)
			{
				socket.close();
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		// Ends the netPoster thread; Looper.quit discards any writes still queued.
		thread.getLooper().quit();
		working = false;
	}

	@Override
	public void setFrameCallback(FrameCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void setParam(CaptureParameter param)
	{
		this.param = param;
	}

	@Override
	public void run()
	{
		while (working)
		{
			byte[] feedback = new byte[32];
			try
			{
				// feedback format: instruction:x:y
				int num = socket.getInputStream().read(feedback);
				// A read of 0 or -1 (end of stream) ends the loop.
				if (num > 0)
				{
					String result = new String(feedback, 0, num);
					Log.v("capture", result);
					String[] splited = result.trim().split(":");
					// For example, "3:0.5:0.25" gives three parts; fewer parts are skipped.
					if (splited.length < 3)
					{
						Log.w("capture", "malformed feedback");
						continue;
					}
					AnalyzeResult analyzed = new AnalyzeResult();
					try
					{
						analyzed.setInstruction(Integer.parseInt(splited[0].trim()));
						analyzed.setX(Double.parseDouble(splited[1].trim()));
						analyzed.setY(Double.parseDouble(splited[2].trim()));
					}
					catch (NumberFormatException e)
					{
						Log.w("capture", "malformed feedback", e);
						continue;
					}
					callback.onInstruction(analyzed);
				}
				else
					working = false;
			}
			catch (IOException e)
			{
				// An I/O error is only logged, and the loop tries again while working stays true.
				e.printStackTrace();
			}
		}
	}

	public static boolean isIPAdress(String ipAddress)
	{
		// Matches four dot-separated parts, each either 0 to 255 with no leading zero or a single
		// asterisk.
		Pattern pattern =
				Pattern
						.compile("^((\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])\\.){3}(\\d|[1-9]\\d|1\\d\\d|2[0-4]\\d|25[0-5]|[*])$");
		return pattern.matcher(ipAddress).matches();
	}

	public static boolean isHostName(String hostName)
	{
		// Requires 3 to 255 characters in total and at least two dot-separated labels. Each label
		// begins with a letter or digit and runs at most 63 characters of letters, digits and
		// hyphens.
		Pattern pattern =
				Pattern
						.compile("^(?=^.{3,255}$)[a-zA-Z0-9][-a-zA-Z0-9]{0,62}(\\.[a-zA-Z0-9][-a-zA-Z0-9]{0,62})+$");
		return pattern.matcher(hostName).matches();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// Frames are encoded only while working, but the buffer is requeued either way so preview
		// keeps running.
		if (working)
			avcCodec.offerEncoder(data, this);
		camera.addCallbackBuffer(buffer);
	}

	@Override
	public void onFrameReady(final byte[] data)
	{
		// Posting queues the writes on the netPoster thread in the order the frames became ready.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					socket.getOutputStream().write(data);
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}

			}
		});
	}
}
