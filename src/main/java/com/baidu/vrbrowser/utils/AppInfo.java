package com.baidu.vrbrowser.utils;

/**
 * Ids of this installation that the pages report.
 */
public class AppInfo {
    /**
     * The push channel id, set when the push service binds; empty until then.
     */
    public static String channelId = "";
}
