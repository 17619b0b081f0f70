// Stand-in for the Crab crash reporting SDK (not served; reporting is not rebuilt): crashes handed to it go to the log only.
package com.baidu.crabsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class CrabSDK {

    private static final String TAG = "CrabSDK";

    public static void init(Context context, String appKey) {
    }

    public static void setUid(String uid) {
    }

    public static void setChannel(String channel) {
    }

    public static void openNativeCrashHandler() {
    }

    public static void uploadCrash(Throwable throwable) {
        Log.e(TAG, "crash not uploaded (stand-in)", throwable);
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
