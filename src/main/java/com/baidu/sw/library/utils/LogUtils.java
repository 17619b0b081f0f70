/*
 * Every call compares the static sLogLevel with its message's level and calls android.util.Log
 * only when sLogLevel is at or below that level. w uses the info threshold, so warnings are
 * dropped only at level 2. Messages pass through String.valueOf, so a null message is logged as
 * "null".
 */
package com.baidu.sw.library.utils;

import android.util.Log;

/**
 * Log helper over android.util.Log. setLogLevel takes 0 (everything), 1 (info, warnings and
 * errors) or 2 (errors only); messages below the level are dropped.
 */
public class LogUtils {
    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_ERROR = 2;

    /**
     * One global, unsynchronized threshold. Any value above 2 silences all output, and a negative
     * value behaves like 0.
     */
    private static int sLogLevel = LEVEL_DEBUG;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= LEVEL_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= LEVEL_INFO) {
            Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Exception e) {
        if (sLogLevel <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg), e);
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
