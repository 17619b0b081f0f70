/*
 * Reads the running package's version and manifest meta-data, and classifies the current launch as
 * a new install, an update or a repeat run. getStartupState compares the version code saved in
 * ConfigManager with the installed one. It saves the new code on a first run or an update, and
 * caches the result in a static field so the result holds for the rest of the process. The string
 * constants are keys shared with GeneralUtils for ConfigManager entries and manifest meta-data.
 */
package com.baidu.sw.library.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;

public class ApplicationUtils {
    public enum AppRunState {
        kAppRunStateUnknow,
        kAppRunStateFirstRunNewInstall,
        kAppRunStateFirstRunUpdate,
        kAppRunStateNotFirstRun;

        /**
         * Maps each state to a digit string from "0" to "3"; a null argument throws
         * NullPointerException at the switch.
         */
        public static String toString(AppRunState appRunStateByVersionCode) {
            switch (appRunStateByVersionCode) {
                case kAppRunStateUnknow:
                    return "0";
                case kAppRunStateFirstRunNewInstall:
                    return "1";
                case kAppRunStateFirstRunUpdate:
                    return "2";
                case kAppRunStateNotFirstRun:
                    return "3";
                default:
                    break;
            }
            return "";
        }
    }

    public static final String localStorageLabel = "本机存储";
    public static final String externalStorageLabel = "外置存储";
    public static final String lastStorageKey = "LastStorage";

    public static final String lastOpenVersionKey = "LastOpenVersion";
    public static final String lastOpenVersionCodeKey = "LastOpenVersionCode";

    public static final String softIdKey = "soft_id";

    public static final String supplyIdKey = "supply_id";

    public static final String channelKey = "BaiduMobAd_CHANNEL";

    public static final String firstStartAfterUpdateKey = "first_start_after_update";

    public static AppRunState appRunState = AppRunState.kAppRunStateUnknow;

    /**
     * Holds the cached result of getStartupState; kAppRunStateUnknow means it has not been
     * computed yet in this process.
     */
    public static AppRunState startupStateByVersionCode = AppRunState.kAppRunStateUnknow;

    /**
     * The given context supplies only the PackageManager, and the package name comes from
     * AppContextHolder. The method returns null after printing the stack trace if the package is
     * not found.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(AppContextHolder.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static ApplicationInfo getApplicationInfo(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo appInfo = null;
        try {
            appInfo = packageManager.getApplicationInfo(AppContextHolder.getContext().getPackageName(),
                    PackageManager.GET_META_DATA);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        return packageInfo != null ? packageInfo.versionName : null;
    }

    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo(context);
        // A missing package is reported as version code 0.
        return packageInfo != null ? packageInfo.versionCode : 0;
    }

    public static Bundle getMetaData(Context context) {
        ApplicationInfo appInfo = getApplicationInfo(context);
        return appInfo != null ? appInfo.metaData : null;
    }

    public static String getMetaDataString(Context context, String key) {
        ApplicationInfo appInfo = getApplicationInfo(context);
        // Bundle.getString yields null when the entry is missing or is not a string, such as a
        // numeric meta-data value.
        if (appInfo != null && appInfo.metaData != null) {
            return appInfo.metaData.getString(key);
        }
        return null;
    }

    /**
     * The meta-data string, or "" when the manifest doesn't have it.
     */
    public static String getMetaDataByKey(Context context, String key) {
        String value = getMetaDataString(context, key);
        return value != null ? value : "";
    }

    public static AppRunState getAppRunStateByVersionCode(Context context) {
        return getStartupState(context);
    }

    public static AppRunState getStartupState(Context context) {
        // The state is computed at most once per process; later calls return the cached state even
        // after the stored version code has been overwritten.
        if (startupStateByVersionCode == AppRunState.kAppRunStateUnknow) {
            int lastVer = ConfigManager.getInstance().getInt(lastOpenVersionCodeKey, -1);
            int curVer = getVersionCode(context);
            // -1 is the default for a missing key, meaning no version code has been saved yet.
            if (lastVer == -1) {
                startupStateByVersionCode = AppRunState.kAppRunStateFirstRunNewInstall;
                ConfigManager.getInstance().putInt(lastOpenVersionCodeKey, curVer);
            } else if (lastVer == curVer) {
                startupStateByVersionCode = AppRunState.kAppRunStateNotFirstRun;
            } else {
                // Example: with 5 saved and 6 installed, this gives the update state and saves 6,
                // so the next process sees 6 == 6 and reports kAppRunStateNotFirstRun.
                startupStateByVersionCode = AppRunState.kAppRunStateFirstRunUpdate;
                ConfigManager.getInstance().putInt(lastOpenVersionCodeKey, curVer);
            }
        }
        return startupStateByVersionCode;
    }

}
