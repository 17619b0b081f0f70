package com.baidu.vrbrowser.utils;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Whether both times fall on the same calendar day in the default time zone.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        return TimeHelper.isInSameDay(timestamp1, timestamp2);
    }

    /**
     * Calendar days from the first date to the second, in the default time zone; negative when the
     * second is earlier.
     */
    public static int getIntervalDays(Date from, Date to) {
        return (int) Math.round((middayOf(to) - middayOf(from)) / (double) (24L * 60 * 60 * 1000));
    }

    private static long middayOf(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
