/*
 * Watches device rotation through an OrientationEventListener and tells a callback, on the main
 * thread, when the angle sits near one of the wanted target angles. The listener stores each
 * reading in the shared field mDeviceOrientation, then posts a per-reading notice and a
 * first-change notice that fires once per run. A Timer polls that field once a second after a
 * one-second delay; on the first match it cancels itself and posts onOrientationReached.
 * startDetect must be called to enable the listener and start polling, and stopDetact turns both
 * off.
 */
package com.baidu.vrbrowser.utils.orientationdetector;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class OrientationDetector {

    // handler
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    // 方向callback
    private OrientationDetectCallback mCb;
    // 设备最新的方向
    private int mDeviceOrientation = 0;
    // 已经使用的重力加速度方向监听器
    private OrientationEventListener mOrientationListener;
    // 定时器
    private Timer mTimer;
    // 定时任务
    private TimerTask mTimerTask;
    // 期望目标方向列表
    private ArrayList mTargetOrientation;
    /**
     * Optional second target list; a null argument to startDetect leaves the previous list in
     * place.
     */
    private ArrayList mTargetOrientationStrict;
    // 期望目标方向正负浮动值
    private int mAmplitude;
    // 定时方向轮训时间 毫秒
    private int mTimerDuration = 1000;
    // 定时方向轮训起始时间 毫秒
    private int mDelayTime = 1000;
    // 仅用于首次方向变化通知
    private boolean firstOrientation = true;

    public OrientationDetector(OrientationDetectCallback cb, Context ctx) {
        mCb = cb;
        mOrientationListener = new OrientationEventListener(ctx, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                // The posted runnables read this field when they run, so they report the latest
                // reading rather than the value at posting time.
                mDeviceOrientation = orientation;
                //第一次收到方向变化时 通知
                if (firstOrientation) {
                    // Cleared here and set back to true by startDetect, so
                    // onFirstOrientationChange fires once per detection run.
                    firstOrientation = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCb.onFirstOrientationChange(mDeviceOrientation);
                        }
                    });
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onSensorOrientationReached(mDeviceOrientation);
                    }
                });
            }
        };

        // Keeps the listener off until startDetect enables it.
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.disable();
        }
    }

    /**
     * 开始检测设备处在期望目标方向
     * @param targetOrientation 期望目标方向
     * @return true 开始检测, false 开始检测失败
     */
    public boolean startDetect(ArrayList targetOrientation, ArrayList targetOrientationStrict, int amplitude) {
        if (targetOrientation == null) {
            return false;
        }

        // Copy list
        mTargetOrientation = new ArrayList(targetOrientation.size());
        // Copied so later edits to the caller's list do not change the targets the timer checks.
        mTargetOrientation.addAll(targetOrientation);

        if (targetOrientationStrict != null) {
            mTargetOrientationStrict = new ArrayList(targetOrientationStrict.size());
            mTargetOrientationStrict.addAll(targetOrientationStrict);
        }

        firstOrientation = true;
        mAmplitude = amplitude;

        // Stopping first cancels any timer from an earlier run, so the old poll does not keep
        // running alongside the new one.
        stopDetact();

        boolean result = false;
        if (mOrientationListener.canDetectOrientation()) {
            mOrientationListener.enable();
            // A cancelled java.util.Timer cannot be scheduled again, so each start builds a fresh
            // Timer and task.
            createTimer();
            scheduleTimer();
            result = true;
        } else {
            mOrientationListener.disable();
        }
        // False when the device reports it cannot detect orientation; then no timer is started.
        return result;
    }

    /**
     * 停止检测
     */
    public void stopDetact() {
        if (mOrientationListener != null && mOrientationListener.canDetectOrientation()) {
            mOrientationListener.disable();
            // Reset to 0 only in the branch where the listener was disabled.
            mDeviceOrientation = 0;
        }

        if (mTimer != null) {
            // The cancelled timer is kept here; the next startDetect replaces it through
            // createTimer.
            mTimer.cancel();
        }
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's own thread at each poll; with amplitude 10 and targets 90
                // and 270, a reading of 95 matches and 120 does not.
                if (checkLandscape()) {
                    // Cancelling stops further polls, so onOrientationReached is posted at most
                    // once per startDetect run.
                    mTimer.cancel();
                    if (mCb != null && mHandler != null) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCb.onOrientationReached(mDeviceOrientation);
                            }
                        });
                    }
                }
            }
        };
        mTimer = new Timer();
    }

    private void scheduleTimer() {

        if (mTimer != null && mTimerTask != null) {
            // First check after mDelayTime ms, then every mTimerDuration ms (1000 and 1000 as
            // initialised).
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
        }
    }

    /**
     * Last stored reading, or 0 after stopDetact reset it.
     */
    public int getCurrentOrientation() {
        return mDeviceOrientation;
    }

    /**
     * Returns the first strict target whose inclusive band o ± mAmplitude holds the current
     * reading, else -1 (also when no strict list was given); a reading of 50 with amplitude 10 and
     * targets 45, 315 returns 45.
     */
    private int getTargetOrientationStrict() {
        if (mTargetOrientationStrict != null) {
            int array_len = mTargetOrientationStrict.size();
            for (int i = 0; i < array_len; i++) {
                int o = (Integer) mTargetOrientationStrict.get(i);
                if (mDeviceOrientation >= (o - mAmplitude) && mDeviceOrientation <= (o + mAmplitude)) {
                    return o;
                }
            }
        }

        return -1;
    }

    /**
     * Inclusive band test against each target in list order, stopping at the first match.
     */
    private boolean checkLandscape() {
        boolean result = false;
        int array_len = mTargetOrientation.size();
        for (int i = 0; i < array_len; i++) {
            int o = (Integer) mTargetOrientation.get(i);
            if ((mDeviceOrientation >= (o - mAmplitude) &&
                    mDeviceOrientation <= (o + mAmplitude))) {
                result = true;
                break;
            }
        }

        return result;
    }
}
