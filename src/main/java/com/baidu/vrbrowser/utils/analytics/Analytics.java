package com.baidu.vrbrowser.utils.analytics;

import android.os.SystemClock;

import com.baidu.sw.library.utils.Logger;

/**
 * Startup and page timing log. begin starts the timeline of the process start; mark logs a
 * step with the time since the previous step, and the other calls log a line with the time
 * since begin (or since the class was loaded, before begin).
 */
public class Analytics {
    private static final String TAG = "Analytics";

    private static Analytics instance = null;
    private static long beginMillis = SystemClock.elapsedRealtime();
    private static final Tracker tracker = new Tracker();

    private long lastMarkMillis = beginMillis;

    public static synchronized Analytics getInstance() {
        if (instance == null) {
            instance = new Analytics();
        }
        return instance;
    }

    /**
     * Drops the instance; the next getInstance starts a new one.
     */
    public static synchronized void release() {
        instance = null;
    }

    public synchronized void begin() {
        beginMillis = SystemClock.elapsedRealtime();
        lastMarkMillis = beginMillis;
    }

    public synchronized void mark(String step) {
        long now = SystemClock.elapsedRealtime();
        Logger.i(TAG, String.format("[mark] %s: +%dms, %dms", step, now - lastMarkMillis, now - beginMillis));
        lastMarkMillis = now;
    }

    public void trace(String message) {
        write("trace", message);
    }

    public static void log(String message) {
        write("log", message);
    }

    public static void logEvent(String event) {
        write("event", event);
    }

    public static void onEvent(String event) {
        write("event", event);
    }

    public static Tracker getTracker() {
        return tracker;
    }

    private static void write(String kind, String message) {
        Logger.i(TAG, String.format("[%s] %s: %dms", kind, message, SystemClock.elapsedRealtime() - beginMillis));
    }

    public static class Tracker {
        public void trackEvent(String event) {
            write("track", event);
        }
    }
}
