// Stand-in for the MTJ analytics SDK (not served; analytics are not rebuilt): page and setting calls that send nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setLogSenderDelayed(int seconds) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int timeInterval, boolean onlyWifi) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
