package com.baidu.vrbrowser2d.utils;

import com.baidu.sw.library.base.AppContextHolder;

/**
 * The use-time keeping of the activities that measure pages and app use: it stores the
 * background session through StatHelper, which reports it at the next start if the process
 * dies first.
 */
public class UseTimeAnalysisHelper {

    public static void recordCurrentUseTime(long pageStartMillis, long appUseStartMillis, int pageId) {
        StatHelper.saveSessionState(pageStartMillis, appUseStartMillis,
                AppContextHolder.getProcessUseStartMillis(), AppContextHolder.getProcessStartMillis(), pageId);
    }

    public static void clearUseTime() {
        StatHelper.clearSessionState();
    }
}
