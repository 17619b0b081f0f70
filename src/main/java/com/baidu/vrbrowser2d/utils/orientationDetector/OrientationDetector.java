/*
 * Watches device orientation through the sensor listener and reports, on the main thread, when it
 * comes within an amplitude of a target angle. startDetect copies the targets, stops any earlier
 * run, enables the listener and starts a timer. Each sensor event overwrites mDeviceOrientation,
 * which the timer thread reads on every tick. The first event after a start also fires a one-off
 * callback, and every event is forwarded as a raw reading. A match cancels the timer and posts
 * onOrientationReached, so each start reports at most one match.
 */
package com.baidu.vrbrowser2d.utils.orientationDetector;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detech oritation change by using Sensor and Handler Timer
 * First setup callback and context when init.
 * then call startDetect with target points with angle amplitude.
 */


public class OrientationDetector {

    private Timer mTimer;
    private TimerTask mTimerTask;
    private OrientationDetectCallback mCb;
    /**
     * Last sensor angle, 0 to 359 or ORIENTATION_UNKNOWN; written by the listener, read by the
     * timer thread, and reset to 0 on stop.
     */
    private int mDeviceOrientation = 0;
    /**
     * Timer period and initial delay, both in milliseconds.
     */
    private int mTimerDuration = 1000;
    private int mDelayTime = 1000;
    /**
     * Half-width of the match window in degrees, applied on both sides of each target.
     */
    private int mAmplitude;

    private ArrayList mTargetOrientationStrict;

    private ArrayList mTargetOrientation;
    /**
     * True until the first sensor event after construction or after each startDetect.
     */
    private boolean firstOrientation = true;
    /**
     * Shared main-looper handler, so every callback runs on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    private OrientationEventListener mOrientationListener;

    public OrientationDetector(OrientationDetectCallback cb, Context ctx) {
        mCb = cb;
        mOrientationListener = new OrientationEventListener(ctx,
                SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                mDeviceOrientation = orientation;
                // Only the first reading after a start gets onFirstOrientationChange; later
                // readings skip this branch.
                if (firstOrientation) {
                    firstOrientation = false;
                    mHandler.post(new Runnable() {
                        public void run() {
                            mCb.onFirstOrientationChange(mDeviceOrientation);
                        }
                    });
                }
                // Posted callbacks read mDeviceOrientation when they run, so they may see a newer
                // angle than the one that triggered them.
                mHandler.post(new Runnable() {
                    public void run() {
                        mCb.onSensorOrientationReached(mDeviceOrientation);
                    }
                });
            }
        };
        // Keeps the sensor off until startDetect enables it.
        if (mOrientationListener.canDetectOrientation())
            mOrientationListener.disable();
    }

    /**
     * @param targetDegrees  index key orientation
     * @param targetStrictDegrees  strict key orientations
     * @param amplitude  use amplitude to specific error bottom and top
     */
    public boolean startDetect(ArrayList targetDegrees,ArrayList targetStrictDegrees, int amplitude) {
        boolean result = false;
        if (targetDegrees != null) {

            // Copies the targets so later changes to the caller's list do not change matching.
            mTargetOrientation = new ArrayList(targetDegrees.size());
            mTargetOrientation.addAll(targetDegrees);

            // If no strict list is given, any earlier strict list is kept.
            if (targetStrictDegrees != null) {
                mTargetOrientationStrict = new ArrayList(targetStrictDegrees.size());
                mTargetOrientationStrict.addAll(targetStrictDegrees);
            }

            this.firstOrientation = true;
            mAmplitude = amplitude;
            // Disables the listener and cancels any previous timer before restarting, so two
            // timers never run at once.
            stopDetact();
            if (mOrientationListener.canDetectOrientation()) {
                mOrientationListener.enable();
                // A cancelled Timer cannot be scheduled again, so each start builds a fresh Timer
                // and task.
                createTimer();
                scheduleTimer();
                result = true;
            }
            else {
                // Without orientation support detection stays off and false is returned.
                mOrientationListener.disable();
            }
        }
        return result;
    }

    public void stopDetact() {
        if ((mOrientationListener != null) && (mOrientationListener.canDetectOrientation())) {
            mOrientationListener.disable();
            mDeviceOrientation = 0;
        }
        if (mTimer != null)
            mTimer.cancel();
    }

    private void createTimer() {

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                boolean canDetect = checkLandscape();
                if (canDetect == true) {
                    // Cancelling here stops further ticks once a target is matched.
                    mTimer.cancel();
                    if (mCb != null && mHandler != null) {
                        mHandler.post(new Runnable() {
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

    /**
     * start detect timer and timerTask, timerTask will check orientation change every interval seconds 
     */
    private void scheduleTimer() {
        // With the defaults the first check runs after 1000 ms and then every 1000 ms.
        if (mTimer != null && mTimerTask != null)
            mTimer.schedule(mTimerTask, mDelayTime, mTimerDuration);
    }

    public int getCurrentOrientation() {
        return mDeviceOrientation;
    }

    private int getTargetOrientationStrict() {
        int result = -1;
        if (mTargetOrientationStrict != null) {
            int sizeStrict = mTargetOrientationStrict.size();
            for (int i = 0; i < sizeStrict; i++) {
                int targetDegreesStrictTemp = (int) mTargetOrientationStrict.get(i);
                if (mDeviceOrientation >= targetDegreesStrictTemp - mAmplitude
                        && mDeviceOrientation <= targetDegreesStrictTemp + mAmplitude) {
                    result = targetDegreesStrictTemp;
                    break;
                }

            }
        }
        return result;
    }

    private boolean checkLandscape() {
        boolean result = false;
        // Relies on mTargetOrientation, which startDetect sets before any timer is scheduled.
        int size = mTargetOrientation.size();
        for (int i = 0; i < size; i++) {
            int targetDegreesTemp = (int) mTargetOrientation.get(i);
            // Inclusive window that wraps at 0/360. Target 90 with amplitude 10 matches 80..100,
            // and target 0 matches 350..359 and 0..10. An unknown orientation matches nothing.
            int diff = Math.abs(mDeviceOrientation - targetDegreesTemp) % 360;
            if (mDeviceOrientation != OrientationEventListener.ORIENTATION_UNKNOWN
                    && Math.min(diff, 360 - diff) <= mAmplitude) {
                result = true;
                break;
            }
        }
        return result;
    }
}
