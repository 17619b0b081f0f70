package com.baidu.bbs.xbase;

import android.util.Log;

/**
 * The XBase plug-in's log: android.util.Log, filtered by the level the host sets with
 * setLogLevel (Log.VERBOSE .. Log.ERROR); a message below that level is dropped.
 */
public class LogUtils {
    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int logLevel) {
        sLogLevel = logLevel;
    }

    public static void d(String tag, String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(tag, msg);
        }
    }
}
