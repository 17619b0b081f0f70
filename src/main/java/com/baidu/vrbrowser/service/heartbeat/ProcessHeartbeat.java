/*
 * Singleton that polls on a java.util.Timer whether one process type is running. It checks at once
 * and then every 60 seconds, records a dead flag and calls the listener's onRunning or onDeaded on
 * each tick. init needs a known process type; the listener is set separately; unInit cancels the
 * timer and drops both listener and type.
 */
package com.baidu.vrbrowser.service.heartbeat;

import com.baidu.vrbrowser.utils.ProcessUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ProcessHeartbeat {
    private static String TAG = "ProcessHeartbeat";
    private static ProcessHeartbeat mInstance;
    private Timer mTimer;
    private TimerTask mTimerTask;
    private ProcessListener mProcessListener;
    private boolean mIsInited = false;

    /**
     * Polling period in milliseconds handed to Timer.schedule.
     */
    private int mTimerDuration = 60000;
    /**
     * Zero delay, so the first check runs as soon as init schedules it.
     */
    private int mDelayTime = 0;

    private ProcessUtils.ProcessType mProcessType = ProcessUtils.ProcessType.kProcessTypeUnknow;
    private boolean mProcessDeaded = false;

    public static ProcessHeartbeat getInstance() {
        if (mInstance == null) {
            synchronized (ProcessHeartbeat.class) {
                if (mInstance == null) {
                    mInstance = new ProcessHeartbeat();
                }
            }
        }
        return mInstance;
    }

    private ProcessHeartbeat() {

    }

    public void init(ProcessUtils.ProcessType processType) {
        // An unknown type is ignored, and repeat calls do nothing until unInit.
        if (!mIsInited && (processType != ProcessUtils.ProcessType.kProcessTypeUnknow)) {
            mProcessType = processType;
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded and
            // rebuilt on each init.
            cancelTimer();
            createTimer();
            scheduleTimer();

            mIsInited = true;
        }
    }

    public void unInit() {
        if (mIsInited) {
            mIsInited = false;
            cancelTimer();
            mProcessListener = null;
            mProcessType = ProcessUtils.ProcessType.kProcessTypeUnknow;
        }
    }

    private void cancelTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Reflects the last tick only; false before the first tick has run.
     */
    public boolean isDeaded() {
        return mProcessDeaded;
    }

    public void setListener(ProcessListener processListener) {
        mProcessListener = processListener;
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Re-checked on the timer thread because unInit may reset the type while a tick is
                // pending.
                if (mProcessType != ProcessUtils.ProcessType.kProcessTypeUnknow) {
                    boolean isRunning = ProcessUtils.isProcessRunning(mProcessType);
                    // Read once into a local so a concurrent setListener or unInit cannot null it
                    // between the check and the call.
                    ProcessListener listener = mProcessListener;
                    if (isRunning) {
                        mProcessDeaded = false;
                        if (listener != null) {
                            listener.onRunning();
                        }
                    } else {
                        mProcessDeaded = true;
                        if (listener != null) {
                            listener.onDeaded();
                        }
                    }
                }
            }
        };
        mTimer = new Timer();
    }

    private void scheduleTimer() {
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
        }
    }
}
