/*
 * Static wrappers that pass the tag and message straight to android.util.Log at debug, info and
 * error level.
 */
package com.bridetix;

import android.util.Log;

/**
 * The BrideTix plug-in's log, written through android.util.Log.
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
