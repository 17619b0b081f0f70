/*
 * Tells whether a timestamp falls on a different calendar day from the date saved under
 * keyDailySatrtupDate; it reads that key but never writes it.
 */
package com.baidu.vrbrowser2d.utils;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StartupHelper {

    public static boolean isDailyFirstStartup(long curTimeStamp) {
        String savedDate = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.keyDailySatrtupDate, "");
        LogUtils.d("StartupHelper", "savedDate = " + savedDate);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strCurDate = sdf.format(new Date(curTimeStamp));

        // An empty saved value counts as a first startup; both dates are yyyy-MM-dd in the default
        // time zone.
        return savedDate.equals("") || !strCurDate.equals(savedDate);
    }
}
