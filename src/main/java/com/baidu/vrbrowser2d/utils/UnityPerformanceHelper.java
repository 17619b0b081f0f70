/*
 * Gathers performance figures for one reporting window and sends them through
 * RepoterProxy.report3DPerformanceData. Frame figures arrive through updatePerformanceData under
 * key codes "6" to "9". A Timer thread started by init runs at once and then every five minutes:
 * it samples process CPU from /proc and private dirty memory from ActivityManager, reports them
 * with the frame figures and resets the window. Both paths lock on the helper instance around
 * performanceData. unInit needs init to have run first, since only createTimer sets mTimer.
 */
package com.baidu.vrbrowser2d.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ProcessUtils;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
public class UnityPerformanceHelper {
    /**
     * Created by the first getInstance call.
     */
    private static UnityPerformanceHelper instance = null;
    private static String TAG = "UnityPerformanceHelper";

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Five minutes is 300000 ms, the period between reports.
     */
    private int mTimerDuration = (int) TimeUnit.MINUTES.toMillis(5);
    /**
     * A zero delay makes the first report run as soon as init schedules the task.
     */
    private int mDelayTime = 0;

    /**
     * Touched by both updatePerformanceData's caller and the Timer thread, each time while holding
     * this helper's lock.
     */
    public PerformanceData performanceData = new PerformanceData();

    private UnityPerformanceHelper() {

    }

    public static UnityPerformanceHelper getInstance() {
        if (instance == null) {
            instance = new UnityPerformanceHelper();
        }
        return instance;
    }

    /**
     * createTimer must come first, because scheduleTimer does nothing unless both mTimer and
     * mTimerTask are set.
     */
    public void init() {
        createTimer();
        scheduleTimer();
    }

    /**
     * A cancelled Timer can't be scheduled again; init still works afterwards because createTimer
     * builds a new Timer and TimerTask.
     */
    public void unInit() {
        mTimer.cancel();
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            // Runs on the Timer thread, while updatePerformanceData writes the same fields under the
            // same lock. The divisor counts updates of key "6" only.
            public void run() {
                // CPU and memory are sampled before taking the lock, so the sleeps in
                // getProcessCpuRateHelper don't hold up updatePerformanceData.
                float cpuCost = getProcessCpuRateHelper();
                float memCost = getProcessUSSMem();
                int averageFrames = 0;
                synchronized (UnityPerformanceHelper.this) {
                    if (performanceData.totalCount != 0) {
                        // averageFrame holds a sum, so samples 60, 50 and 40 give 150 / 3 = 50;
                        // integer division truncates, and with no samples the average stays 0.
                        averageFrames = performanceData.averageFrame / performanceData.totalCount;
                    }
                    RepoterProxy.report3DPerformanceData(cpuCost, memCost, averageFrames, performanceData.minFrames, performanceData.maxFrames, performanceData.sceneIn3D);
                    // Clears sums and extremes so the next report covers only the next window.
                    performanceData.reset();
                }
            }
        };
        mTimer = new Timer();
    }

    private void scheduleTimer() {
        if (mTimer != null && mTimerTask != null) {
            // Timer.schedule with a period runs at fixed delay, so a late run pushes the later
            // runs back too.
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
        }
    }

    /**
     * Retries once if the rate is not positive; each try sleeps 360 ms, so this blocks its thread
     * for at most about 720 ms.
     */
    public float getProcessCpuRateHelper() {
        float cpuRate = getProcessCpuRate();
        if (cpuRate <= 0) {
            cpuRate = getProcessCpuRate();
        }
        return cpuRate;
    }

    /*
     * 取CPU使用率
     */
    private float getProcessCpuRate() {
        // Two snapshots 360 ms apart; if total ticks grow by 400 while the process grows by 20,
        // the rate is 100 × 20 / 400 = 5.0 percent.
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            Thread.sleep(360);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();
        float cpuRate = 0;
        // A zero reading, which the readers return when /proc can't be read, or an unchanged total
        // leaves the rate at 0, which makes the helper retry.
        if (totalCpuTime1 != 0 && totalCpuTime2 != 0 && processCpuTime1 != 0 && processCpuTime2 != 0 &&
                (totalCpuTime2 - totalCpuTime1) != 0) {
            cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
        }
        LogUtils.d(TAG, "getProcessCpuRate with cpuRate: " + cpuRate);
        return cpuRate;
    }

    /**
     * 取总CPU使用时间
     */
    private long getTotalCpuTime() { // 获取系统总CPU使用时间
        String[] cpuInfos = null;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        long totalCpu = 0;
        if (cpuInfos != null) {
            totalCpu = Long.parseLong(cpuInfos[2])
                    + Long.parseLong(cpuInfos[3]) + Long.parseLong(cpuInfos[4])
                    + Long.parseLong(cpuInfos[6]) + Long.parseLong(cpuInfos[5])
                    + Long.parseLong(cpuInfos[7]) + Long.parseLong(cpuInfos[8])
                    + Long.parseLong(cpuInfos[9]) + Long.parseLong(cpuInfos[10]);
        }
        LogUtils.d(TAG, "getTotalCpuTime with totalCpu: " + totalCpu);
        return totalCpu;
    }

    /**
     * 取应用CPU使用时间
     */
    private long getAppCpuTime() { // 获取应用占用的CPU时间
        String[] cpuInfos = null;
        try {
            int pid = android.os.Process.myPid();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        long appCpuTime = 0;
        if (cpuInfos != null) {
            appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        }
        LogUtils.d(TAG, "getAppCpuTime with appCpuTime: " + appCpuTime);
        return appCpuTime;
    }

    /**
     * 取当前进程的私有脏页内存（total private dirty），单位MB。
     */
    public float getProcessUSSMem() {
        ActivityManager activityManager = (ActivityManager) ProcessUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        float uss = 0;
        if (memoryInfoArray.length != 0) {
            // getTotalPrivateDirty reports kilobytes, so 51200 gives 50.0 MB; an empty result
            // array leaves 0.
            uss = memoryInfoArray[0].getTotalPrivateDirty() / 1024f;
        }
        LogUtils.d(TAG, "getProcessUSSMem with uss: " + uss);
        return uss;
    }

    /**
     * 获得核心数
     */
    private int getNumCores() {
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // The pattern matches only cpu0 to cpu9, so at most ten cores are counted and
                    // entries such as cpufreq are skipped; a failed listing returns 1.
                    return Pattern.matches("cpu[0-9]", pathname.getName());
                }
            });
            LogUtils.d(TAG, "getNumCores CPU Count: " + files.length);
            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Print exception
            LogUtils.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
            // Default to return 1 core
            return 1;
        }
    }

    //获取当前进程名
    private String getCurProcessName() {
        int pid = android.os.Process.myPid();
        LogUtils.d(TAG, "getCurProcessName pid: " + pid);
        ActivityManager mActivityManager = (ActivityManager) ProcessUtils.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                LogUtils.d(TAG, "getCurProcessName processName: " + appProcess.processName);
                return appProcess.processName;
            }
        }
        // Null when the running-process list has no entry with this pid.
        return null;
    }

    /**
     * Keys other than "6" to "9" are ignored. Min and max treat 0 as unset, so the first value
     * after a reset is taken as is: min reports 45 then 30 keep 30, max reports 45 then 30 keep
     * 45.
     */
    public synchronized void updatePerformanceData(String key, JsonElement value) {
        if (performanceData != null) {
            switch (key) {
                case "6": // average fps
                    performanceData.totalCount += 1;
                    performanceData.averageFrame += value.getAsInt();
                    break;
                case "7": // min fps
                    if (performanceData.minFrames == 0) {
                        performanceData.minFrames = value.getAsInt();
                    } else {
                        if (performanceData.minFrames > value.getAsInt()) {
                            performanceData.minFrames = value.getAsInt();
                        }
                    }
                    break;
                case "8": // max fps
                    if (performanceData.maxFrames == 0) {
                        performanceData.maxFrames = value.getAsInt();
                    } else {
                        if (performanceData.maxFrames < value.getAsInt()) {
                            performanceData.maxFrames = value.getAsInt();
                        }
                    }
                    break;
                case "9": // in VR scene
                    // Keeps only the most recently reported value.
                    if (performanceData.sceneIn3D != value.getAsInt()) {
                        performanceData.sceneIn3D = value.getAsInt();
                    }
                    break;
            }
        } else {
            LogUtils.d(TAG, "performanceData is null!");
        }
    }

    /**
     * State for one report window; averageFrame is a running sum, divided by totalCount only when
     * the Timer reports.
     */
    private class PerformanceData {
        public float cpuCost = 0;
        public float memCost = 0;
        public int averageFrame = 0;
        public int maxFrames = 0;
        public int minFrames = 0;
        public int sceneIn3D = 0;
        public int totalCount = 0;

        public void reset() {
            cpuCost = 0;
            memCost = 0;
            averageFrame = 0;
            maxFrames = 0;
            minFrames = 0;
            sceneIn3D = 0;
            totalCount = 0;
        }
    }
}
