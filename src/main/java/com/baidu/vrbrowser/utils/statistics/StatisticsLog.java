package com.baidu.vrbrowser.utils.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;
import com.baidu.sw.library.utils.Logger;

/**
 * Starts the statistics SDK with the app key this log is made with.
 */
public class StatisticsLog {
    /**
     * The channel the statistics are filed under.
     */
    public static final String CHANNEL = "vrbrowser";

    private final String appKey;

    public StatisticsLog(String appKey) {
        this.appKey = appKey;
    }

    public void init(Context context, String channel) {
        StatService.setAppKey(appKey);
        StatService.setAppChannel(context, channel, true);
        Logger.d("StatisticsLog", "statistics for channel " + channel);
    }
}
