/*
 * Tracks startup facts in shared preferences: whether this launch is the first of the calendar
 * day, a per-day launch count, and the time of the very first launch. recordDailyFirstStartup
 * compares today's local date with the stored one, caches the answer in a static flag and
 * overwrites the stored date. recordDailyStartupCount reads that flag, so it must run after
 * recordDailyFirstStartup in the same process. If it runs first, it sees the default true and
 * resets the count to 1. recordFirstStartTime writes only while the stored value is empty.
 */
package com.baidu.vrbrowser.utils;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartupHelper {
    private static final String TAG = "StartupHelper";
    /**
     * Defaults to true, so isDailyFirstStartup reports true until recordDailyFirstStartup has run
     * in this process.
     */
    private static boolean bDailyFirstStartup = true;

    public static void recordDailyFirstStartup() {
        String savedDate =
                SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyDailyStartupDate, "");
        LogUtils.d(TAG, "isDailyFirstStartup savedDate = " + savedDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strCurDate = sdf.format(new Date());

        // Dates compare as yyyy-MM-dd strings in the default time zone, so a launch at 23:59 and
        // one at 00:01 count as different days; an empty stored value counts as a first startup
        // too.
        bDailyFirstStartup = savedDate.equals("") || !strCurDate.equals(savedDate);
        // The date is overwritten on every call, so a second call on the same day yields false.
        SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyDailyStartupDate, strCurDate);
    }

    public static boolean isDailyFirstStartup() {
        return bDailyFirstStartup;
    }

    public static String getFirstStartTime() {
        String savedDate =
                SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.KeyFirstStartupTime, "");
        LogUtils.d(TAG, "getFirstStartTime:" + savedDate);
        return savedDate;
    }

    public static void recordFirstStartTime() {
        String strTime = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.KeyFirstStartupTime);
        // Once a time is stored it is never replaced, so later calls keep the first launch time.
        if (strTime.isEmpty()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
            strTime = formatter.format(curDate);
            SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.KeyFirstStartupTime, strTime);
        }
    }

    public static void recordDailyStartupCount() {
        int dailyStartupCount = 0;
        // Example: on the third launch of a day the stored 2 is read and 3 is written; the first
        // launch of a new day writes 1 regardless of the old count.
        if (StartupHelper.isDailyFirstStartup()) {
            dailyStartupCount = 1;
            LogUtils.d(TAG, "app is DailyFirstStartup dailyStartupCount:" + dailyStartupCount);
        } else {
            dailyStartupCount = SharedPreferencesHelper.getInstance().getInt(
                    SharedPreferencesKeys.keyDailyStartupCount);
            dailyStartupCount++;
            LogUtils.d(TAG, "app is not DailyFirstStartup dailyStartupCount:" + dailyStartupCount);
        }
        SharedPreferencesHelper.getInstance().putInt(SharedPreferencesKeys.keyDailyStartupCount, dailyStartupCount);
    }

    public static int getDailyStartupCount() {
        int dailyStartupCount = SharedPreferencesHelper.getInstance().getInt(
                SharedPreferencesKeys.keyDailyStartupCount);
        LogUtils.d(TAG, "getDailyStartupCount:" + dailyStartupCount);
        return dailyStartupCount;
    }
}
