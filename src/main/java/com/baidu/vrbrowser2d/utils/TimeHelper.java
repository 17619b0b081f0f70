/*
 * Compares two millisecond timestamps by their calendar date in the device's default time zone.
 */
package com.baidu.vrbrowser2d.utils;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeHelper {

    /**
     * 判断两个时间戳是否同一天
     * @param timestamp1 time1
     * @param timestamp2 time2
     * @return is_same_day
     */
    public static boolean isInSameDay(long timestamp1, long timestamp2) {
        // Because yyyy-MM-dd strings are compared, 23:59 and 00:01 of the next day differ though
        // two minutes apart, while 00:00 and 23:59 of one day match.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String strDate1 = sdf.format(new Date(timestamp1));
        String strDate2 = sdf.format(new Date(timestamp2));
        LogUtils.d("TimeHelper", String.format("time1:%d time2:%d, date1:%s, date2:%s",
                timestamp1, timestamp2, strDate1, strDate2));
        return TextUtils.equals(strDate1, strDate2);
    }
}
