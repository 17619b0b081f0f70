package com.baidu.vrbrowser2d.utils.orientationDetector;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.baidu.sw.library.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detech oritation change by using OrientationDetector
 * First setup callback and context when init.
 * when a switch can be done,you can use stopSwitchCheck to stop all monitor
 */

public class TwoToThreeDSwitchOrientationDetector implements OrientationDetectCallback {

    private Timer mTimer;
    private TimerTask mTimerTask;
    private TwoToThreeDSwitchOrientationDetechCallback cb_;
    private OrientationDetector mOrientationDetect;
    /**
     * Held in milliseconds despite the name: 4000 is 4 s.
     */
    private long persistWaitSeconds_ = 4000;
    private static Handler handler_ = new Handler(Looper.getMainLooper());
    private boolean hasReachHalf = false;
    /**
     * Weak reference, so get() can return null once the Context has been collected.
     */
    private WeakReference<Context> context_ = null;

    private String TAG = "TwoToThreeDSwitch";
    public TwoToThreeDSwitchOrientationDetector(TwoToThreeDSwitchOrientationDetechCallback cb, Context context) {
        context_ = new WeakReference<Context>(context);
        cb_ = cb;
    }

    public TwoToThreeDSwitchOrientationDetector(TwoToThreeDSwitchOrientationDetechCallback cb, Context context, long persistSeconds) {
        context_ = new WeakReference<Context>(context);
        cb_ = cb;
        persistWaitSeconds_ = persistSeconds;
    }

    /**
     * Restarts detection with landscape targets 90 and 270 at ±10, that is 80–100 and 260–280.
     */
    public void startSwitchCheck() {
        LogUtils.d(TAG, "startSwitchCheck");
        if (mOrientationDetect == null) {
            mOrientationDetect = new OrientationDetector(this, context_.get());
        }
        ArrayList array = new ArrayList(2);
        ArrayList arrayStrict = new ArrayList(2);
        arrayStrict.add(45);
        arrayStrict.add(315);
        array.add(90);
        array.add(270);
        mOrientationDetect.startDetect(array,arrayStrict, 10);
    }

    public void stopSwitchCheck() {
        LogUtils.d(TAG, "stopSwitchCheck");
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mOrientationDetect != null) {
            mOrientationDetect.stopDetact();
        }
    }

    /**
     * Outside 3D the switch matches at once. From 3D it needs either a prior pass near upright
     * (hasReachHalf) or the persist timer finding landscape on a tick.
     */
    public void onOrientationReached(int orientation) {
        if (cb_ == null)
            return;
        Log.d(TAG, "onOrientationReached");
        boolean startFrom3D = cb_.wasStartFrom3D();
        /*
         * if is in 3D mode or switch from 3D to 2d ,should make sure the screen
         * was stay in 90 or 270 degree at least persistWaitSeconds_ milliseconds before
         * the call back of onSwitchConditionMatched called. Otherwise,keep
         * checking the orientation Another important point is that we start
         * this check from a overturned position and the to switch to normal
         * state.
         */
        if (hasReachHalf ||
                !startFrom3D) {
            // Cleared so the next cycle needs a fresh pass through the upright range.
            hasReachHalf = false;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
            cb_.onSwitchConditionMatched();
        } else {
            // The timer is made only once per cycle. startSwitchCheck is still called because the
            // detector stops polling after its first match.
            if (mTimer == null) {
                LogUtils.d(TAG, "startTimer");
                createTimer();
                scheduleTimer();
            }
            startSwitchCheck();
        }
    }

    @Override
    public void onFirstOrientationChange(int orientation) {

    }

    @Override
    public void onSensorOrientationReached(int orientation) {
        Log.d(TAG,"onSensorOrientationReached:"+orientation);
        // Non-short-circuit | gives the same result here. The range covers within 45 degrees of
        // upright, 315..359 and 0..45.
        if ((orientation >= 315) | (orientation<=45)) {
            hasReachHalf = true;
            Log.d(TAG,"set hasReachHalf true");
        }
    }

    private boolean orientationCanSwitch(int orientation) {
        // Same windows as the detector's 90/270 ±10, so the timer check agrees with it.
        return ((orientation >= 80) && (orientation <= 100)) | ((orientation >= 260) && (orientation <= 280));
    }

    /**
     * Ticks after persistWaitSeconds_ and again every persistWaitSeconds_. It samples orientation
     * only at each tick, not throughout the interval.
     */
    private void createTimer() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtils.d(TAG, "timer reached");
                if ((cb_ != null) && (handler_ != null)) {
                    handler_.post(new Runnable() {
                        public void run() {
                            if (orientationCanSwitch(mOrientationDetect.getCurrentOrientation())) {
                                // Checked again on the main thread because stopSwitchCheck may
                                // have cleared mTimer after this Runnable was posted.
                                if (mTimer != null && cb_ != null) {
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

    /**
     * start detect timer and timerTask, timerTask will check orientation change every interval seconds
     */
    private void scheduleTimer() {
        if (mTimer != null && mTimerTask != null) {
            mTimer.schedule(mTimerTask, persistWaitSeconds_, persistWaitSeconds_);
        }
    }
}
