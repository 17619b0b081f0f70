package com.baidu.vrbrowser2d.utils;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.report.events.ReportEvents;
import com.baidu.vrbrowser.utils.constants.PrefKeys;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps the use times of a session that went to the background, so that they are not lost when
 * the process dies before the session-end timer reports them: saveSessionState stores the start
 * times, clearSessionState drops them once the session goes on or is reported, and init (at the next process
 * start) reports a stored session up to the last user action.
 */
public class StatHelper {
    private static final String TAG = "StatHelper";
    private static final String KEY_SESSION_START = "StatSessionStart";
    private static final String KEY_FOREGROUND_START = "StatForegroundStart";
    private static final String KEY_PROCESS_USE_START = "StatProcessUseStart";
    private static final String KEY_PROCESS_START = "StatProcessStart";
    private static final String KEY_PAGE_ID = "StatPageId";
    /**
     * Same source as a session ended by the background timer.
     */
    private static final int REPORT_SOURCE = 2;

    public static void saveSessionState(long sessionStartMillis, long foregroundStartMillis,
                                        long processUseStartMillis, long processStartMillis, int pageId) {
        ConfigManager config = ConfigManager.getInstance();
        config.putLong(KEY_SESSION_START, sessionStartMillis);
        config.putLong(KEY_FOREGROUND_START, foregroundStartMillis);
        config.putLong(KEY_PROCESS_USE_START, processUseStartMillis);
        config.putLong(KEY_PROCESS_START, processStartMillis);
        config.putInt(KEY_PAGE_ID, pageId);
    }

    public static void clearSessionState() {
        if (ConfigManager.getInstance().getLong(KEY_SESSION_START) != 0) {
            saveSessionState(0, 0, 0, 0, 0);
        }
    }

    public static void init() {
        ConfigManager config = ConfigManager.getInstance();
        long sessionStart = config.getLong(KEY_SESSION_START);
        if (sessionStart == 0) {
            return;
        }
        long end = config.getLong(PrefKeys.lastActiveActionTimestamp);
        long foregroundUse = end - config.getLong(KEY_FOREGROUND_START);
        long processUse = end - config.getLong(KEY_PROCESS_USE_START);
        int pageSeconds = (int) ((end - sessionStart) / 1000);
        int pageId = config.getInt(KEY_PAGE_ID, 0);
        Logger.debug(TAG, "report the session of the last process, page " + pageId + ": " + pageSeconds + "s");

        if (processUse > 0) {
            EventBus.getDefault().post(new ReportEvents.ProcessUseEvent((int) (processUse / 1000), REPORT_SOURCE));
        }
        if (foregroundUse > 0) {
            EventBus.getDefault().post(new ReportEvents.ForegroundUseTimeEvent((int) (foregroundUse / 1000), REPORT_SOURCE));
        }
        if (pageId > 0 && pageSeconds > 0) {
            EventBus.getDefault().post(new ReportEvents.PageUseEvent(pageId, pageSeconds, REPORT_SOURCE));
        }
        saveSessionState(0, 0, 0, 0, 0);
    }
}
