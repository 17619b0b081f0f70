// Stand-in for the Umeng analytics SDK (analytics are not rebuilt): page calls that send nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
