package com.baidu.sw.library.utils;

/**
 * Log helper of the current modules, under the names they call: LogUtils does the logging, so both
 * share one level. setLevel takes 0 (everything), 1 (info and errors) or 2 (errors only).
 */
public class Logger {

    public static void setLevel(int level) {
        LogUtils.setLogLevel(level);
    }

    public static void d(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void debug(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void log(String tag, String msg) {
        LogUtils.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        LogUtils.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        LogUtils.e(tag, msg);
    }
}
