/*
 * Converts a Bundle to JSON, converts between dp and pixels using the application context's screen
 * density, and converts inches to metres.
 */
package com.baidu.sw.library.utils;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.baidu.sw.library.app.BaseApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class DataCovert {

	public static JSONObject bundle2Json(Bundle bundle) {
		JSONObject json = new JSONObject();
		for (String key : bundle.keySet()) {
			try {
				json.put(key, bundle.get(key));
			} catch (JSONException e) {
				// Any failed put discards the partial object, so callers get null rather than
				// incomplete JSON.
				json = null;
				break;
			}
		}
		return json;
	}

	public static float dp2px(float dp) {
		Resources resources = BaseApplication.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		// densityDpi / 160 is the scale; at 480 dpi, 10 dp becomes 30 px.
		float px = dp * (metrics.densityDpi / 160f);
		return px;
	}

	public static float px2dp(float px){
		Resources resources = BaseApplication.getContext().getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}

	public static double inch2metre(double inch) {
		return inch / 39.37;
	}
}
