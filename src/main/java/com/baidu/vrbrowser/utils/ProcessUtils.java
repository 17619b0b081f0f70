/*
 * Identifies which of the app's two named processes the code is running in, and asks the activity
 * manager about running processes. The current process name and type are cached in static fields
 * once found. A lookup that finds nothing leaves the cache unset, so the next call retries.
 * Type-based queries map ProcessType to the two fixed process names, and any other type gives -1
 * or false. Several public methods only delegate to others.
 */
package com.baidu.vrbrowser.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.sw.library.base.AppContextHolder;

import java.util.List;

public class ProcessUtils {
    public enum ProcessType {
        kProcessTypeUnknow,
        kProcessTypeMain,
        kProcessTypeUnity
    }



    /**
     * Null means the name has not been found yet.
     */
    static private String currentProcessName = null;
    /**
     * Stays kProcessTypeUnknow while the name matches neither known process, so each such call to
     * getProcessType repeats the check.
     */
    static private ProcessType processType = ProcessType.kProcessTypeUnknow;


    static private final String mainProcessName = "com.baidu.vrbrowser";
    static private final String unityProcessName = "com.baidu.vrbrowser.unity";

    /**
     * Matches this process's pid against the running app processes. Returns null when the service
     * or its list is unavailable or no entry matches.
     */
    public static String findCurrentProcessName(@NonNull Context context) {

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /**
     * Maps the type to its fixed process name; any other type gives -1 without a query.
     */
    public static int getProcessIdByType(Context ctx, ProcessType type) {
        if (type == ProcessType.kProcessTypeMain) {
            return getProcessIdByName(getAppContext(), mainProcessName);
        } else if (type == ProcessType.kProcessTypeUnity) {
            return getProcessIdByName(getAppContext(), unityProcessName);
        }
        return -1;
    }

    /**
     * Returns the pid of the first process with exactly this name, or -1 when none is listed.
     */
    public static int getProcessIdByName(Context ctx, String processName) {
        int result = -1;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processName)) {
                result = info.pid;
                break;
            }
        }
        return result;
    }

    /**
     * Memoizes findCurrentProcessName using the application context; a null result is not stored,
     * so it is looked up again later.
     */
    public static String getCachedProcessName() {
        if (currentProcessName == null) {
            currentProcessName = findCurrentProcessName(getAppContext());
        }
        return currentProcessName;
    }

    /**
     * Resolves the type from the cached name on the first successful match. For example, a name
     * equal to unityProcessName sets kProcessTypeUnity, and later calls return it without a
     * lookup.
     */
    public static ProcessType getProcessType() {
        if (processType == ProcessType.kProcessTypeUnknow) {
            String procName = getCachedProcessName();
            if (procName != null) {
                if (TextUtils.equals(procName, mainProcessName)) {
                    processType = ProcessType.kProcessTypeMain;
                } else if (TextUtils.equals(procName, unityProcessName)) {
                    processType = ProcessType.kProcessTypeUnity;
                }
            }
        }
        return processType;
    }


    /**
     * True when a process named unityProcessName reports VISIBLE or FOREGROUND importance; a null
     * process list gives false.
     */
    public static boolean isUnityProcessForeground() {
        boolean isForeground = false;

        ActivityManager am = (ActivityManager)getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> amList = am.getRunningAppProcesses();
        if (amList != null) {
            for (RunningAppProcessInfo anAmList : amList) {
                String processName = anAmList.processName;
                if (processName != null && TextUtils.equals(processName, unityProcessName)) {
                    int importance = anAmList.importance;
                    if ((importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                        isForeground = true;
                    }
                }
            }
        }

        return isForeground;
    }

    /**
     * Every lookup here that needs a context without one being passed in uses this application
     * context from AppContextHolder.
     */
    public static Context getAppContext() {
        return AppContextHolder.getContext();
    }

    /**
     * Same result as getAppContext.
     */
    public static Context getApplicationContext() {
        return getAppContext();
    }

    /**
     * Delegates to getCachedProcessName, so it shares that cache.
     */
    public static String getCurrentProcessName() {
        return getCachedProcessName();
    }

    /**
     * Delegates to getProcessType, so it shares its cached type.
     */
    public static ProcessType getCurrentProcessType() {
        return getProcessType();
    }

    public static boolean isProcessRunning(ProcessType type) {
        return isProcessRunningByType(type);
    }


    /**
     * Only the main and unity types are checked; any other type returns false without querying.
     */
    public static boolean isProcessRunningByType(ProcessType type) {

        if (type == ProcessType.kProcessTypeMain) {
            return isProcessRunningByName(getAppContext(), mainProcessName);
        }
        if (type == ProcessType.kProcessTypeUnity) {
            return isProcessRunningByName(getAppContext(), unityProcessName);
        }

        return false;
    }

    /**
     * Exact name match against the running list, stopping at the first hit.
     */
    public static boolean isProcessRunningByName(Context ctx, String processName) {
        boolean result = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : lists) {
            if (info.processName.equals(processName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * True when any listed running app process has this pid.
     */
    public static boolean isProcessRunningByPid(Context ctx, int pid) {
        boolean result = false;
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> lists = am.getRunningAppProcesses();
        for (RunningAppProcessInfo info : lists) {
            if (info.pid == pid) {
                result = true;
                break;
            }
        }
        return result;
    }

}
