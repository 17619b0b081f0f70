package com.baidu.sw.library.base;

import android.content.Context;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;

/**
 * Process-wide access to the application context, the device ids and the process timing. The
 * context is the one BaseApplication.onCreate stores. The process start is taken when this class
 * is first loaded, which the Application's start does early.
 */
public class AppContextHolder {
    private static final long sProcessStartMillis = System.currentTimeMillis();
    private static long sProcessUseStartMillis = sProcessStartMillis;
    private static long sActivityStartTime = 0;
    private static String sCuid = null;
    private static String sMacId = null;

    public static Context getContext() {
        return BaseApplication.getContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    /**
     * Looked up once through the statistics SDK and kept for the process.
     */
    public static String getCuid() {
        if (sCuid == null) {
            sCuid = GeneralUtils.getCuid();
        }
        return sCuid;
    }

    public static String getMacId() {
        if (sMacId == null) {
            sMacId = GeneralUtils.getMacId();
        }
        return sMacId;
    }

    /**
     * The channel number (supply id) of this build.
     */
    public static int getChannel() {
        return GeneralUtils.getSupplyId(getContext());
    }

    public static int getChannelId() {
        return getChannel();
    }

    public static int getVersionCode() {
        return ApplicationUtils.getVersionCode(getContext());
    }

    public static boolean isAppInForeground() {
        return BaseApplication.isAppWorkInForeground();
    }

    public static long getProcessStartMillis() {
        return sProcessStartMillis;
    }

    public static long getProcessLaunchTime() {
        return sProcessStartMillis;
    }

    /**
     * Start of the current use period of this process; it starts at the process start and is
     * moved on when the app comes back to the foreground.
     */
    public static long getProcessUseStartMillis() {
        return sProcessUseStartMillis;
    }

    public static long getProcessUseStartTime() {
        return sProcessUseStartMillis;
    }

    public static void setProcessUseStartMillis(long millis) {
        sProcessUseStartMillis = millis;
    }

    public static void setActivityStartTime(long millis) {
        sActivityStartTime = millis;
    }
}
