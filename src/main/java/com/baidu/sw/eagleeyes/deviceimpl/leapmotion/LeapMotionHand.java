/*
 * Holds one tracked hand: its side, palm position, direction and fingers. from fills it from a
 * JSON object, and dump copies it into another hand.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.base.Point3D;

import java.util.Vector;

import org.json.JSONObject;

public class LeapMotionHand {
	public static final int LEFTHAND = 0;
	public static final int RIGHTHAND = 1;

	public int handtype;
	public Vector<LeapMotionFinger> fingers = new Vector<LeapMotionFinger>();
	public Point3D palmpos = new Point3D();
	public Point3D direction = new Point3D();

	public void reset() {
		handtype = LEFTHAND;
		fingers.clear();
		palmpos.reset();
		direction.reset();
	}

	public void dump(LeapMotionHand dst) {
		if (dst != null) {
			dst.handtype = handtype;
			dst.fingers.clear();
			// Finger objects are shared with dst, while palmpos and direction are copied through
			// Point3D.dump.
			dst.fingers.addAll(fingers);
			palmpos.dump(dst.palmpos);
			direction.dump(dst.direction);
		}
	}

	public boolean from(JSONObject json) {
		boolean ret = false;
		// Resetting first makes from replace earlier data rather than extend it, and it leaves
		// handtype at LEFTHAND when neither flag is true.
		reset();
		if (json != null) {
			try {
				if (json.getBoolean("is_right")) {
					handtype = RIGHTHAND;
				}
				// Checked after is_right, so a hand flagged as both ends up LEFTHAND; both keys
				// must be present, or getBoolean throws and from returns false.
				if (json.getBoolean("is_left")) {
					handtype = LEFTHAND;
				}
				palmpos.x = json.getJSONObject("palm_position").getDouble("x");
				palmpos.y = json.getJSONObject("palm_position").getDouble("y");
				palmpos.z = json.getJSONObject("palm_position").getDouble("z");
				direction.x = json.getJSONObject("direction").getDouble("x");
				direction.y = json.getJSONObject("direction").getDouble("y");
				direction.z = json.getJSONObject("direction").getDouble("z");
				for (int i = 0; i < json.getJSONArray("fingers").length(); i++) {
					LeapMotionFinger finger = new LeapMotionFinger();
					// The first finger that fails to parse makes from return false, keeping the
					// fingers already added.
					if (finger.from(json.getJSONArray("fingers")
							.getJSONObject(i))) {
						fingers.add(finger);
					} else
						return ret;
				}
				ret = true;
			} catch (Exception e) {
				EagleLog.v("json", e.toString());
			}
		}
		return ret;
	}
}
