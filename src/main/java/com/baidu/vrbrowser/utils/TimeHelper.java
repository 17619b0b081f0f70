/*
 * Decides whether two epoch-millisecond timestamps fall on the same calendar day by formatting
 * both as yyyy-MM-dd in the device's default time zone and comparing the strings.
 */
package com.baidu.vrbrowser.utils;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {
    public static boolean isInSameDay(long timestamp1, long timestamp2) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate1 = sdf.format(new Date(timestamp1));
        String strDate2 = sdf.format(new Date(timestamp2));

        LogUtils.d("TimeHelper", String.format("time1:%d time2:%d, date1:%s, date2:%s",
                timestamp1, timestamp2, strDate1, strDate2));

        return TextUtils.equals(strDate1, strDate2);
    }
}
