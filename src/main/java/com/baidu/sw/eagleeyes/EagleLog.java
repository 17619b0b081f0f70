/*
 * One static flag, shared by every caller in the process, decides whether v hands its message to
 * android.util.Log.
 */
package com.baidu.sw.eagleeyes;

import android.util.Log;

/**
 * The SDK's verbose log, off until setLogEnable(true).
 */
public class EagleLog {
    private static boolean logEnable = false;

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void v(String tag, String msg) {
        if (logEnable) {
            Log.v(tag, msg);
        }
    }
}
