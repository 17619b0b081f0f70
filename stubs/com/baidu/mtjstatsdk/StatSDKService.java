// Stand-in for the MTJ statistics SDK (not served; analytics are not rebuilt): settings and events that send nothing.
package com.baidu.mtjstatsdk;

import android.content.Context;

public class StatSDKService {

    public static void setAppChannel(Context context, String channel, boolean saveChannel, String appKey) {
    }

    public static void setDebugOn(boolean debugOn, String appKey) {
    }

    public static void setAppVersionName(String versionName, String appKey) {
    }

    public static void onEvent(Context context, String eventId, String label, String appKey) {
    }
}
