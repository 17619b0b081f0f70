package com.baidu.vrbrowser.utils.log;

import android.os.SystemClock;

import com.baidu.sw.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Times the steps of one job: each addSplit (or mark) records the time since the previous one,
 * and dumpToLog (or end) writes the steps and the total.
 */
public class TimeLogger {
    private static final String TAG = "TimeLogger";

    private final String label;
    private final long startMillis;
    private long lastMillis;
    private final List<String> splits = new ArrayList<>();

    public TimeLogger(String label) {
        this.label = label;
        this.startMillis = SystemClock.elapsedRealtime();
        this.lastMillis = startMillis;
    }

    public void addSplit(String splitLabel) {
        long now = SystemClock.elapsedRealtime();
        splits.add(splitLabel + ": " + (now - lastMillis) + " ms");
        lastMillis = now;
    }

    public void mark(String splitLabel) {
        addSplit(splitLabel);
    }

    public void dumpToLog() {
        Logger.d(TAG, label + ": begin");
        for (String split : splits) {
            Logger.d(TAG, label + ":      " + split);
        }
        Logger.d(TAG, label + ": end, " + (lastMillis - startMillis) + " ms");
    }

    public void end() {
        dumpToLog();
    }
}
