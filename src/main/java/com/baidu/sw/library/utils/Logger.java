package com.baidu.sw.library.utils;

import android.util.Log;

/**
 * Log helper of the current modules. setLevel takes LEVEL_DEBUG (0, everything), LEVEL_INFO (1)
 * or LEVEL_ERROR (2, errors only); messages below the level are dropped.
 */
public class Logger {
    private static final int LEVEL_DEBUG = 0;
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_ERROR = 2;

    private static int sLevel = LEVEL_DEBUG;

    public static void setLevel(int level) {
        sLevel = level;
    }

    public static void d(String tag, String msg) {
        if (sLevel <= LEVEL_DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void log(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (sLevel <= LEVEL_INFO) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (sLevel <= LEVEL_ERROR) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }
}
