package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Counts the app's starts per day and keeps the time of the very first start, in the settings
 * that StartupHelper reads. load reads the stored record, recordStartup counts this start and
 * save writes the record back.
 */
public class DailyStartupRecorder {
    private static final String TAG = "DailyStartupRecorder";

    private static String startupDate = "";
    private static int startupCount = 0;
    private static String firstStartupTime = "";

    public static synchronized void load() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        startupDate = prefs.getString(SharedPreferencesKeys.keyDailyStartupDate, "");
        startupCount = prefs.getInt(SharedPreferencesKeys.keyDailyStartupCount, 0);
        firstStartupTime = prefs.getString(SharedPreferencesKeys.KeyFirstStartupTime, "");
    }

    /**
     * The first start of a day sets the count to 1; later starts that day add one.
     */
    public static synchronized void recordStartup() {
        Date now = new Date();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        if (firstStartupTime.isEmpty()) {
            firstStartupTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now);
        }
        if (today.equals(startupDate)) {
            startupCount++;
        } else {
            startupDate = today;
            startupCount = 1;
        }
        Logger.d(TAG, "startup " + startupCount + " of " + startupDate);
    }

    public static synchronized void save() {
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance();
        prefs.putString(SharedPreferencesKeys.keyDailyStartupDate, startupDate);
        prefs.putInt(SharedPreferencesKeys.keyDailyStartupCount, startupCount);
        prefs.putString(SharedPreferencesKeys.KeyFirstStartupTime, firstStartupTime);
    }
}
