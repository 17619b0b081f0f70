/*
 * Parses one JSON frame from the Leap Motion source into a list of hands plus the frame timestamp.
 * from resets and clears the previous hands before parsing, so after any rejected or failed frame
 * the list is empty. It succeeds only when is_valid is true, the frame holds exactly one hand, and
 * LeapMotionHand.from accepts that hand.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.core.DeviceType;
import com.baidu.sw.eagleeyes.core.FrameInputCvtData;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONObject;

public class LeapMotionInputCvtData extends
		FrameInputCvtData {
	public LeapMotionInputCvtData() {
		devicetype = DeviceType.LEAP_MOTION;
	}

	public Vector<LeapMotionHand> hands = new Vector<LeapMotionHand>();
	public long frametime; // 时间戳

	public boolean from(String strjson) {
		Iterator<LeapMotionHand> itr = hands.iterator();
		for (; itr.hasNext();) {
			LeapMotionHand tmp = itr.next();
			tmp.reset();
		}
		hands.clear();
		boolean bret = false;

		if (strjson == null)
			return false;

		try {
			JSONObject jsonobj = new JSONObject(strjson);
			boolean bhasfinger = jsonobj.getBoolean("is_valid"); // 是否有检測到手指
			if (bhasfinger == false) {
				return false;
			}
			if (!(jsonobj.getJSONArray("hands").length() == 1)) {
				return false;
			}
			// The timestamp is stored before the hand is parsed, so frametime changes even when
			// the hand then fails to parse.
			frametime = jsonobj.getLong("timestamp");
			JSONObject jsonhand = jsonobj.getJSONArray("hands").getJSONObject(0);
			LeapMotionHand leapmotionhand = new LeapMotionHand();
			bret = leapmotionhand.from(jsonhand);
			if (bret) {
				hands.add(leapmotionhand);
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			EagleLog.v("lm", e.toString());
		}

		return false;
	}

}
