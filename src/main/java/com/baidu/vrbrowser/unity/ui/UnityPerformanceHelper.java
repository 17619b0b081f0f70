package com.baidu.vrbrowser.unity.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.google.gson.JsonElement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * Samples this process's CPU share and private memory and posts them on the default EventBus as a
 * PerformanceSampleEvent, together with frame figures that other code reports between samples.
 * init starts a Timer whose task measures CPU and memory, then, under the helper's lock, reads the
 * accumulated frame data, posts the event and clears the data. addPerformanceCount and
 * updatePerformanceData hold the same lock while they add to that data. unInit cancels the Timer,
 * and init must run before it.
 */
public class UnityPerformanceHelper {
    private static String TAG = "UnityPerformanceHelper";

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Both values are in milliseconds, as Timer.schedule takes them: the first sample comes 5
     * minutes after init, then one every 5 minutes.
     */
    private int mTimerDuration = 5 * 60 * 1000; // 5min
    private int mDelayTime = 5 * 60 * 1000; // 5min
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static UnityPerformanceHelper instance = null;

    /**
     * Accumulates reports between two samples. averageFrame holds a running sum rather than an
     * average, and totalCount is the divisor applied at sample time.
     */
    private class PerformanceData {
        public float cpuCost = 0;
        public float memCost = 0;
        public int averageFrame = 0;
        public int maxFrames = 0;
        public int minFrames = 0;
        public int sceneIn3D = 0;
        public int totalCount = 0;

        PerformanceData() {
        }

        public void reset() {
            this.cpuCost = 0;
            this.memCost = 0;
            this.averageFrame = 0;
            this.maxFrames = 0;
            this.minFrames = 0;
            this.sceneIn3D = 0;
            this.totalCount = 0;
        }
    }

    public PerformanceData performanceData = new PerformanceData();

    public static UnityPerformanceHelper getInstance() {
        if (instance == null) {
            instance = new UnityPerformanceHelper();
        }
        return instance;
    }

    private UnityPerformanceHelper() {
    }

    /**
     * Each call builds a new Timer and task, so init can follow unInit; a cancelled Timer cannot
     * schedule work again.
     */
    public void init() {
        createTimer();
        scheduleTimer();
    }

    public void unInit() {
        mTimer.cancel();
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Measured before taking the lock, since the CPU reading sleeps at least 360 ms
                // and would otherwise hold off the synchronized update methods for that long.
                float cpuCost = getProcessCpuRateHelper();
                float memCost = getProcessUSSMem();
                int averageFrames = 0;

                // Uses the same monitor as the synchronized methods, so reading, posting and reset
                // happen as one step and no report falls between the post and the reset.
                synchronized (UnityPerformanceHelper.this) {
                    if (performanceData.totalCount != 0) {
                        // Integer division, for example a sum of 3000 over 60 reports gives 50;
                        // with no reports the average stays 0.
                        averageFrames = performanceData.averageFrame / performanceData.totalCount;
                    }

                    EventBus.getDefault().post(new CommonStatisticEvent.PerformanceSampleEvent(
                        cpuCost,
                        memCost,
                        averageFrames,
                        performanceData.minFrames,
                        performanceData.maxFrames,
                        performanceData.sceneIn3D
                    ));

                    // Clearing after the post makes each event cover only the reports since the
                    // previous run.
                    performanceData.reset();
                }
            }
        };
        mTimer = new Timer();
    }

    private void scheduleTimer() {
        if (mTimer != null && mTimerTask != null) {
            // Timer.schedule with a period runs with fixed delay, so a slow run pushes the
            // following ones later.
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
        }
    }

    /**
     * 得到进程的 CPU 占用率
     * 规避分子为零的情况
     */
    public float getProcessCpuRateHelper() {
        float cpuRate = getProcessCpuRate();
        // Repeats the 360 ms sample once if no positive rate appears; 0 means a read gave 0 or total
        // CPU time did not advance.
        if (cpuRate <= 0) {
            cpuRate = getProcessCpuRate();
        }
        return cpuRate;
    }

    /**
     * 得到进程的 CPU 占用率
     */
    private float getProcessCpuRate() {
        // The rate is the process's share of all CPU time in the window: totals 1000 then 1100 and
        // process 200 then 215 give 100 * 15 / 100 = 15.
        float totalCpuTime1 = getTotalCpuTime();
        float processCpuTime1 = getAppCpuTime();
        try {
            // An interrupted sleep is only printed, and the reading goes on over a shorter window.
            Thread.sleep(360);
        } catch (Exception e) {
            e.printStackTrace();
        }
        float totalCpuTime2 = getTotalCpuTime();
        float processCpuTime2 = getAppCpuTime();

        float cpuRate = 0;
        // A failed read returns 0, so any zero reading or a window with no advance in total time
        // leaves the rate at 0.
        if (totalCpuTime1 != 0 && totalCpuTime2 != 0 && processCpuTime1 != 0 && processCpuTime2 != 0) {
            if (totalCpuTime2 - totalCpuTime1 != 0)
                cpuRate = 100 * (processCpuTime2 - processCpuTime1) / (totalCpuTime2 - totalCpuTime1);
        }
        LogUtils.d(TAG, "getProcessCpuRate with cpuRate: "  + cpuRate);
        return cpuRate;
    }

    /**
     * 获取系统总设备cpu
     */
    private long getTotalCpuTime() {
        String[] cpuInfos = null;
        long totalCpu = 0;
        try {
            // Only the first line, the aggregate cpu line, is read; splitting on single spaces
            // leaves an empty element after the label's double space, so the counters start at
            // index 2.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If the read failed, cpuInfos stays null and the total is 0.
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
     * 获取应用占用的CPU
     */
    private long getAppCpuTime() {
        String[] cpuInfos = null;

        long appCpuTime = 0;
        //获取应用占用的CPU
        try {
            int pid = android.os.Process.myPid();
            // The pid picks this process's own stat file.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/stat")), 1000);
            String load = reader.readLine();
            reader.close();
            cpuInfos = load.split(" ");
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cpuInfos != null) {
            // These are fields 14 to 17 of the stat line counted from one: the process's user and
            // system time and those of its waited-for children.
            appCpuTime = Long.parseLong(cpuInfos[13])
                    + Long.parseLong(cpuInfos[14]) + Long.parseLong(cpuInfos[15])
                    + Long.parseLong(cpuInfos[16]);
        }
        LogUtils.d(TAG, "getAppCpuTime with appCpuTime: "  + appCpuTime);
        return appCpuTime;
    }

    /**
     * 获取进程实际消耗的内存（MB）
     */
    public float getProcessUSSMem() {
        ActivityManager activityManager = (ActivityManager) ProcessUtils.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        Debug.MemoryInfo[] memoryInfoArray = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});

        float uss = 0;
        // An empty result array leaves the value at 0.
        if (memoryInfoArray.length != 0) {
            // TotalPrivateDirty = Dalvik Private Dirty + Native Private Dirty + Other Private Dirty
            uss = memoryInfoArray[0].getTotalPrivateDirty() / 1024.0F;
        }

        LogUtils.d(TAG, "getProcessUSSMem with uss: " + uss);
        return uss;
    }

    //设备CPU个数
    private int getNumCores() {
        try {
            //Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");
            //Filter to only list the devices we care about
            File[] files = dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    // Pattern.matches needs the whole name to match, so cpu0 to cpu9 count but
                    // cpufreq or cpu10 do not; any exception makes the count 1.
                    if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            });
            LogUtils.d(TAG, "getNumCores CPU Count: " + files.length);
            return files.length;
        } catch(Exception e) {
            LogUtils.d(TAG, "CPU Count: Failed.");
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Each call adds one report to the divisor for averageFrame and ends the window in which min
     * and max take any value outright.
     */
    public synchronized void addPerformanceCount() {
        if (performanceData != null) {
            performanceData.totalCount++;
        }
    }

    public synchronized void updatePerformanceData(String tag, JsonElement value) {
        if (performanceData != null) {
            // Tag 6 adds to the frame sum, 7 keeps the lowest value and 8 the highest, 9 keeps the
            // latest sceneIn3D, and any other tag is ignored.
            switch (tag) {
                case "6": // FPS
                    performanceData.averageFrame += value.getAsInt();
                    break;
                case "7":
                    // While totalCount is 0 every value overwrites, so the minimum does not stay
                    // at the reset 0: after 45 it is 45, and once counted a later 50 is ignored
                    // while 40 is taken.
                    if (performanceData.totalCount == 0) {
                        performanceData.minFrames = value.getAsInt();
                    } else if (performanceData.minFrames > value.getAsInt()) {
                        performanceData.minFrames = value.getAsInt();
                    }
                    break;
                case "8":
                    // Same rule as the minimum: while totalCount is 0 each value replaces the
                    // maximum, after that only larger values do.
                    if (performanceData.totalCount == 0) {
                        performanceData.maxFrames = value.getAsInt();
                    } else if (performanceData.maxFrames < value.getAsInt()) {
                        performanceData.maxFrames = value.getAsInt();
                    }
                    break;
                case "9":
                    if (performanceData.sceneIn3D != value.getAsInt()) {
                        performanceData.sceneIn3D = value.getAsInt();
                    }
                    break;
                default:
                    break;
            }
        }
        else {
            LogUtils.d(TAG, "performanceData is null!");
        }
    }
}
