/*
 * Decides when turning the device to landscape should fire the host's switch callback, driving an
 * OrientationDetector with landscape targets 90 and 270 at ±10 degrees. If the host says the
 * session did not start in 3D, or a near-upright reading has been seen, reaching landscape fires
 * onSwitchConditionMatched at once. Otherwise it starts a repeating timer that checks at each
 * interval whether the device is still in a landscape band. It also re-arms the detector, whose
 * poll stops after each match.
 */
package com.baidu.vrbrowser.utils.orientationdetector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sw.library.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class TwoToThreeDSwitchOrientationDetector implements OrientationDetectCallback {

    // handler
    private static Handler handler_ = new Handler(Looper.getMainLooper());
    /**
     * Set by any sensor reading within 45 degrees of upright; cleared again when a switch fires
     * from onOrientationReached.
     */
    private boolean hasReachHalf = false;
    private OrientationDetector mOrientationDetect;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Passed straight to Timer.schedule, so it is in milliseconds: 4000 means a four-second wait
     * and interval.
     */
    private long persistWaitSeconds_ = 4 * 1000L;
    private WeakReference<Context> context_ = null;
    private TwoToThreeDSwitchOrientationDetechCallback cb_ = null;
    private String TAG = "TwoToThreeDSwitch";

    public TwoToThreeDSwitchOrientationDetector(TwoToThreeDSwitchOrientationDetechCallback cb, Context context) {
        context_ = new WeakReference<>(context);
        cb_ = cb;
    }

    public TwoToThreeDSwitchOrientationDetector(TwoToThreeDSwitchOrientationDetechCallback cb, Context context, long persistWaitSeconds) {
        context_ = new WeakReference<>(context);
        cb_ = cb;
        persistWaitSeconds_ = persistWaitSeconds;
    }

    public void startSwitchCheck() {
        LogUtils.d(TAG, "startSwitchCheck");
        // Created once and reused, so later calls only restart detection.
        if (mOrientationDetect == null) {
            mOrientationDetect = new OrientationDetector(this, context_.get());
        }
        ArrayList array = new ArrayList(2);
        ArrayList arrayStrict = new ArrayList(2);
        arrayStrict.add(45);
        arrayStrict.add(315);
        array.add(90);
        array.add(270);
        // Amplitude 10 makes the landscape bands 80–100 and 260–280, the same ranges
        // orientationCanSwitch accepts.
        mOrientationDetect.startDetect(array, arrayStrict, 10);
    }

    public void stopSwitchCheck() {
        LogUtils.d(TAG, "stopSwitchCheck");
        if (mTimer != null) {
            mTimer.cancel();
            // Nulled so a later onOrientationReached creates a new timer instead of skipping it.
            mTimer = null;
        }
        if (mOrientationDetect != null) {
            mOrientationDetect.stopDetact();
        }
    }

    @Override
    public void onOrientationReached(int orientation) {
        if (cb_ != null) {
            LogUtils.d(TAG, "onOrientationReached");
            boolean startFrom3D = cb_.wasStartFrom3D();
            // Started from 3D with no upright reading yet, a landscape hit only arms the timer;
            // once the device has passed near upright, the next hit fires directly.
            if (hasReachHalf || !startFrom3D) {
                hasReachHalf = false;
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer = null;
                }
                cb_.onSwitchConditionMatched();
            } else {
                // Only one persistence timer runs at a time; further hits while it is pending just
                // restart detection.
                if (mTimer == null) {
                    LogUtils.d(TAG, "startTimer");
                    createTimer();
                    scheduleTimer();
                }
                // The detector cancels its poll after each match, so detection is restarted to
                // keep tracking.
                startSwitchCheck();
            }
        }
    }

    @Override
    public void onFirstOrientationChange(int orientation) {

    }

    @Override
    public void onSensorOrientationReached(int realOrientation) {
        LogUtils.d(TAG, "onSensorOrientationReached:" + realOrientation);
        // Readings 315–359 and 0–45 count as near upright.
        if (realOrientation >= 315 || realOrientation <= 45) {
            hasReachHalf = true;
            LogUtils.d(TAG, "set hasReachHalf true");
        }
    }

    private boolean orientationCanSwitch(int orientation) {
        // 类2D形式该应该朝上,即80-100,270上下10度范围
        return (orientation >= 80 && orientation <= 100) || (orientation >= 260 && orientation <= 280);
    }

    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils.d(TAG, "timer reached");
                if (cb_ != null && handler_ != null) {
                    handler_.post(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the main thread; the switch fires only if the device is in a
                            // landscape band at that moment, otherwise the timer checks again
                            // after the next interval.
                            if (orientationCanSwitch(mOrientationDetect.getCurrentOrientation())) {
                                // mTimer is null after a stop or an earlier fire, which keeps an
                                // already-posted check from firing the callback again.
                                if (null != mTimer && cb_ != null) {
                                    mTimer.cancel();
                                    mTimer = null;
                                    cb_.onSwitchConditionMatched();
                                }
                            }
                        }
                    });
                }
            }
        };
        mTimer = new Timer();
    }

    private void scheduleTimer() {

        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, persistWaitSeconds_, persistWaitSeconds_);
        }
    }
}
