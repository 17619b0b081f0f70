/*
 * Holds one finger's type and the centers of its bones, parsed from a JSON object with "type" and
 * "bones" entries.
 */
package com.baidu.sw.eagleeyes.deviceimpl.leapmotion;

import com.baidu.sw.eagleeyes.EagleLog;
import com.baidu.sw.eagleeyes.base.Point3D;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeapMotionFinger {
	public static final int TYPE_THUMB = 0;
	public static final int TYPE_INDEX = 1;
	public static final int TYPE_MIDDLE = 2;
	public static final int TYPE_RING = 3;
	public static final int TYPE_PINKY = 4;

	public int fingertype;

	/**
	 * Bone centers, in the order of the JSON array.
	 */
	public Vector<Point3D> joints = new Vector<Point3D>();

	public void reset() {
		fingertype = TYPE_THUMB;
		joints.clear();
	}

	public void dump(LeapMotionFinger dst) {
		if (dst != null) {
			dst.fingertype = fingertype;
			dst.joints.clear();
			// The Point3D objects are shared with dst, not duplicated.
			dst.joints.addAll(joints);
		}
	}

	public boolean from(JSONObject json) {
		boolean ret = false;
		if (json != null) {
			try {
				fingertype = json.getInt("type");
				JSONArray bones = json.getJSONArray("bones");
				// Points are appended without clearing first. On a parse error, from returns false
				// and the points already added remain.
				for (int i = 0; i < bones.length(); i++) {
					Point3D p = new Point3D();
					p.x = bones.getJSONObject(i).getJSONObject("center")
							.getDouble("x");
					p.y = bones.getJSONObject(i).getJSONObject("center")
							.getDouble("y");
					p.z = bones.getJSONObject(i).getJSONObject("center")
							.getDouble("z");
					joints.add(p);
				}
				ret = true;
			} catch (Exception e) {
				EagleLog.v("json", e.toString());
			}
		}
		return ret;
	}
}
