/*
 * Polls a Leap Motion frame server over TCP on a background thread and passes each parsed frame to
 * the registered callback. start launches the thread only while not already started. run connects
 * to the configured host:port, then in a loop sends a request, reads one text line, parses it and
 * sleeps for CAPTURE_SPAN. stop ends that loop through the shared volatile started flag.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import android.content.Context;

import com.baidu.sw.eagleeyes.CaptureParameter;
import com.baidu.sw.eagleeyes.Device;
import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.FrameCallback;
import com.baidu.sw.eagleeyes.recognizer.DevicePropertyMgr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class LeapMotionCapture implements Device, Runnable {
	/**
	 * Setting (EagleEyesController.setParam) with the device server's "host:port".
	 */
	public static final String ADDRESS = "lm_address";

	private FrameCallback callback;
	private CaptureParameter parameter;
	private Thread thread;
	/**
	 * Written by the caller's thread and read by the polling thread, hence volatile.
	 */
	private volatile boolean started = false;

	@Override
	public boolean connnect() {
		return true;
	}

	@Override
	public void start(Context context) {
		if (!started) {
			started = true;
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void stop() {
		// The loop sees this only after its current read and sleep complete.
		started = false;
	}

	@Override
	public void setFrameCallback(FrameCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setParam(CaptureParameter parameter) {
		this.parameter = parameter;
	}

	@Override
	public void run() {
		Socket socket = null;
		try {
			String address = parameter == null ? null : parameter.getString(ADDRESS);
			if (address == null) {
				// Falls back to a built-in address when no parameter or no ADDRESS setting is
				// given.
				address = "172.18.228.94:9001";
			}
			// Splits at the last colon, so "host:9001" gives host "host" and port 9001. An address
			// without a colon throws, which ends the thread through the catch below.
			int colon = address.lastIndexOf(':');
			String strIp = address.substring(0, colon);
			socket = new Socket(strIp, Integer.parseInt(address.substring(colon + 1)));
			socket.setKeepAlive(true);
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);

			// poll the server for one frame per cycle
			while (started) {
				String strCmd = "getframe";
				out.write(strCmd);
				out.flush();

				String str = in.readLine();
				// A null line means the server closed the stream; the exception routes to the
				// cleanup below.
				if (str == null) {
					throw new IOException("connection closed by server");
				}
				if (str != null) {
					LeapMotionInputCvtData lmicd = new LeapMotionInputCvtData();

					// Frames are stamped with local receive time before parsing, and that
					// timestamp is the clock the gesture commands measure against.
					lmicd.timestamp = System.currentTimeMillis();
					// Frames that fail to parse are dropped without notifying the callback.
					if (lmicd.from(str)) {
						callback.onFrame(lmicd);
					}
				}

				Thread.sleep((long)DevicePropertyMgr.getInstance().getConf(
						LmPropertyHandle.CAPTURE_SPAN, 60.0));

			}
			socket.close();
		} catch (Exception e) {
			System.out.println("close the Client socket and the io."); 
			EagleLog.v("socket", e.toString());
			EagleLog.v("socket","sfewgew");
			// started is cleared only while this is still the current capture thread, so an older
			// thread failing after a restart cannot stop the newer one.
			if (thread == Thread.currentThread()) {
				started = false;
			}
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

}
