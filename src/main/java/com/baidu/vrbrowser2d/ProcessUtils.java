/*
 * Provides small helpers that read the current process name and the application context held by
 * the singleton application presenter.
 */
package com.baidu.vrbrowser2d;

import android.app.ActivityManager;
import android.content.Context;
import android.support.annotation.NonNull;

public class ProcessUtils {

    /**
     * Scans the running app processes for the entry whose pid equals this process's pid and
     * returns its name. Returns null when the service or the list is unavailable or when no entry
     * matches.
     */
    public static String getProcessName(@NonNull Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null && mActivityManager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        return processName;
    }

    public static Context getApplicationContext() {
        return PresenterManager.getSingletonApplicationPresenter().getApplicationContext();
    }
}
