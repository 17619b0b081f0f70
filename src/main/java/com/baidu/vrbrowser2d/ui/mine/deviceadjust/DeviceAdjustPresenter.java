/*
 * Runs a gyroscope-based calibration in which the device has to be held still. Once a sensor
 * manager is supplied, each gyroscope event stores its newest reading. startAdjust then starts two
 * periodic tasks. One samples that reading and compares it with a rolling mean to detect movement.
 * The other advances a 0 to 100 progress counter. Both post messages to a handler that updates the
 * view, decides success or failure and reports the result through EventBus. Lifecycle calls cancel
 * and restart this work, so onPause followed by onResume begins the calibration again from zero.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;

import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.DeviceAdjustContract.DJStatus;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class DeviceAdjustPresenter implements DeviceAdjustContract.Presenter, SensorEventListener {

    private Sensor gyroscopeSensor;
    /**
     * Progress tick counter, changed only through setNextProgress. It is reported modulo 101, so
     * the view sees values from 0 to 100.
     */
    private int mProgressTimerCount = 0;
    //设置校正最大时长 5 秒
    private int mCheckSucceedDuration  = 5 * 1000;
    //设置校正最大时长 15 秒
    private int mCheckFaileDuration = 15 * 1000;
    //点击校正后，检测间距 200 毫秒
    private int mCheckTimerInterval = 1 * 200;
    /**
     * Sampling ticks since startAdjust, counted only once a reading exists. Multiplied by the 200
     * ms interval it gives elapsed time for the failure test; for example, 76 ticks is 15200 ms,
     * which is more than 15000.
     */
    private int mGryTimerCount = 0;
    /**
     * The three deques are parallel per-axis windows, always pushed, trimmed and cleared together
     * so their lengths match.
     */
    private Deque mGryoscopeX = new LinkedList();
    private Deque mGryoscopeY = new LinkedList();
    private Deque mGryoscopeZ = new LinkedList();
    /**
     * Calibration state; it starts at PREPARE and changes only through updateCommonStatus.
     */
    DJStatus mStatus = DJStatus.PREPARE;

    /**
     * Newest gyroscope reading, written by the sensor callback and read by the sampling task. It
     * is null until the first event and again after onPause.
     */
    private GryoscopeEntry mLastGryEntity;
    private SensorManager mSensorManager;
    private DeviceAdjustContract.View mView;
    private Timer mTimer;
    private Timer mTimerProgress;

    public DeviceAdjustPresenter(DeviceAdjustContract.View view) {
        mView = view;
    }

    @Override
    public void start() {

    }

    /**
     * Keeps only the latest x, y and z angular speeds. The sampling task reads at its own 200 ms
     * rate, so any events in between are overwritten.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float[] values = event.values;
        int sensorType = event.sensor.getType();

        switch (sensorType) {
            case Sensor.TYPE_GYROSCOPE:
                float x = event.values[0];
                float y = event.values[1];
                float z = event.values[2];
                mLastGryEntity = new GryoscopeEntry(x, y, z);
                break;

            default:
                break;
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * getDefaultSensor returns null on a device without a gyroscope; onStart checks for that and
     * shows the helper tip.
     */
    @Override
    public void setSensorManager(SensorManager sensorManager) {
        mSensorManager = sensorManager;

        if (null != mSensorManager) {
            gyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            mSensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    @Override
    public void onStart() {
        if (null == gyroscopeSensor) {
            mView.setTvHelperTip();
        }
    }

    /**
     * If calibration was running when paused, it restarts from scratch, because onPause cancelled
     * both timers.
     */
    @Override
    public void onResume() {
        if (null != mSensorManager && null != gyroscopeSensor) {
            mSensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        if (DJStatus.PROGRESS == mStatus) {
            startAdjust();
        }
    }

    /**
     * mStatus is left at PROGRESS so that onResume restarts calibration. Progress, the window and
     * the last reading are cleared so the restart does not compare against samples taken before
     * the pause.
     */
    @Override
    public void onPause() {
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(this);
        }
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != mTimerProgress) {
            mTimerProgress.cancel();
        }
        if (DJStatus.PROGRESS == mStatus) {
            mView.stopRotationAnimation();
            setNextProgress(true);
            resetBaseGryoscope();
            mLastGryEntity = null;
        }
    }

    @Override
    public void onDestroy() {
        if (null != mSensorManager) {
            mSensorManager.unregisterListener(this);
        }
        if (null != mTimer) {
            mTimer.cancel();
        }
        if (null != mTimerProgress) {
            mTimerProgress.cancel();
        }
    }

    /**
     * A click while in PROGRESS falls through every branch and is ignored.
     */
    @Override
    public void onButtonClick() {
        if (DJStatus.SUCCEED == mStatus) {
            mView.finishWithResult();
            return;
        }

        if (DJStatus.FAILED == mStatus) {
            startAdjust();
            return;
        }

        if (DJStatus.PREPARE == mStatus) {
            startAdjust();
            return;
        }
    }

    /**
     * Both tasks run on one Timer thread. Sampling runs every 200 ms and progress every 5000 / 101
     * = 49 ms (integer division), so 100 undisturbed steps take about 4.9 s. The handler is built
     * without a looper, so it binds to the calling thread and view calls run there.
     */
    @Override
    public void startAdjust() {
        mGryTimerCount = 0;
        final Timer timer = new Timer();
        final Timer timerProgress = new Timer();
        mTimer = timer;
        mTimerProgress = timerProgress;

        final Handler handler = new Handler() {
            // Once success or failure is reached, this flag drops messages the tasks queued before
            // the timers were cancelled.
            private boolean mFinished = false;

            @Override
            public void handleMessage(Message msg) {
                if (mFinished) {
                    return;
                }
                if (msg.what == EVENT_TIMER_TASK) {
                    int progress;
                    DJStatus status = DJStatus.PROGRESS;

                    progress = msg.arg2;

                    // arg1 0 means the sample stayed within tolerance of the mean.
                    if (0 == msg.arg1) {
                        mView.setProgressPercent(progress);

                        //校准成功
                        if (progress >= 100) {
                            status = DJStatus.SUCCEED;

                            mView.stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                            mFinished = true;
                        }

                    } else if (-1 == msg.arg1) {
                        // On movement, the progress counter and the view go back to zero and the
                        // animation restarts.
                        progress = 0;
                        mView.setProgressPercent(progress);

                        setNextProgress(true/* need reset timer */);

                        // 重新开始旋转动画，等待校准
                        mView.startRotationAnimation();

                        // Failure is tested only on a movement tick. A device that keeps moving
                        // fails once more than 15 s of sampled ticks have passed, while a still
                        // device can still go on to succeed.
                        if (mGryTimerCount * mCheckTimerInterval > mCheckFaileDuration) {
                            //校准失败，停止校准
                            mView.stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                            mFinished = true;
                            status = DJStatus.FAILED;
                        }
                    }

                    updateCommonStatus(status);
                } else if (EVENT_PROGRESS_TIMER_TASK == msg.what) {
                    // arg1 carries the counter value just advanced by the progress task.
                    int progress = msg.arg1;
                    mView.setProgressPercent(progress);

                    if (progress == 100) {
                        mView.stopRotationAnimation();
                        timer.cancel();
                        timerProgress.cancel();
                        mFinished = true;

                        updateCommonStatus(DJStatus.SUCCEED);
                    }
                }

                super.handleMessage(msg);
            }
        };

        TimerTask task = new TimerTask() {
            public void run() {
                // Ticks before the first sensor event are skipped and do not count toward the
                // failure time.
                if (null == mLastGryEntity) {
                    return;
                }

                GryoscopeEntry avgEntity;
                boolean isStopMovement = true;

                // On the first tick the window is empty and the mean is null, so the sample counts
                // as still.
                avgEntity = calcAvgValue();
                mGryTimerCount++;

                if (null != avgEntity) {
                    // If any axis of the newest reading is more than 0.07 from the mean, the
                    // window is emptied, so the next mean is built from the new position.
                    if (!(avgEntity.equalEntity(mLastGryEntity))) {
                        resetBaseGryoscope();
                        isStopMovement = false;
                    }
                }

                pushGryoscopeEntry(mLastGryEntity);

                Message message = new Message();
                message.what = EVENT_TIMER_TASK;
                message.arg1 = isStopMovement ? 0 : -1;
                // arg2 carries the current progress value; it is not advanced here.
                message.arg2 = mProgressTimerCount % (CHECK_PERCENT_SLICE + 1);
                handler.sendMessage(message);
            }
        };

        TimerTask taskProgress = new TimerTask() {
            public void run() {
                Message message = new Message();
                message.what = EVENT_PROGRESS_TIMER_TASK;

                setNextProgress(false/* not reset, increase timer 1 */);
                message.arg1 = mProgressTimerCount % (CHECK_PERCENT_SLICE + 1);
                handler.sendMessage(message);
            }
        };

        timer.schedule(task, 0, mCheckTimerInterval);
        timer.schedule(taskProgress, 0, mCheckSucceedDuration / (CHECK_PERCENT_SLICE + 1));

        //先开始动画
        mView.startRotationAnimation();
    }

    /**
     * Synchronized because it is called both from the timer thread and from the handler's thread.
     */
    private void setNextProgress(boolean reset) {
        synchronized (this) {
            if (reset) {
                mProgressTimerCount = 0;
            } else {
                mProgressTimerCount++;
            }
        }
    }

    /**
     * After the 20th entry is added the oldest is removed, so the window holds at most 19 samples.
     */
    private void pushGryoscopeEntry(GryoscopeEntry entity) {
        mGryoscopeX.addLast(entity.getXGryo());
        mGryoscopeY.addLast(entity.getYGryo());
        mGryoscopeZ.addLast(entity.getZGryo());

        if (mGryoscopeX.size() >= 20) {
            mGryoscopeX.removeFirst();
            mGryoscopeY.removeFirst();
            mGryoscopeZ.removeFirst();
        }
    }

    private void resetBaseGryoscope() {
        mGryoscopeX.clear();
        mGryoscopeY.clear();
        mGryoscopeZ.clear();
    }

    /**
     * Acts only on a real change. The first still tick moves PREPARE to PROGRESS. Success posts
     * ResultEvent(1) and failure posts ResultEvent(0), each at most once per transition.
     */
    private void updateCommonStatus(DJStatus status) {
        //保证只会设置一次动画
        if (mStatus != status) {
            mStatus = status;
            mView.updateCommonStatus(mStatus);

            switch (mStatus) {
                case SUCCEED:
                    EventBus.getDefault().post(new MinePageStatisticEvent.ResultEvent(1));
                    break;

                case FAILED:
                    EventBus.getDefault().post(new MinePageStatisticEvent.ResultEvent(0));
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * An immutable x, y, z gyroscope triple with a fixed per-axis tolerance of 0.07.
     */
    class GryoscopeEntry {
        private float mBlurRadius = 0.07f;
        private float mX;
        private float mY;
        private float mZ;

        public GryoscopeEntry(float x, float y, float z) {
            mX = x;
            mY = y;
            mZ = z;
        }

        /**
         * The match is inclusive on each axis, and null never matches. For example, with a mean x
         * of 0.10, a reading of 0.16 matches but 0.18 does not.
         */
        public boolean equalEntity(GryoscopeEntry entity) {
            if (null != entity) {
                float x = entity.getXGryo();
                float y = entity.getYGryo();
                float z = entity.getZGryo();

                if (x < mX - mBlurRadius || x > mX + mBlurRadius) {
                    return false;
                } else if (y < mY - mBlurRadius || y > mY + mBlurRadius) {
                    return false;
                } else if (z < mZ - mBlurRadius || z > mZ + mBlurRadius) {
                    return false;
                }

                return true;
            } else {
                return false;
            }
        }

        float getXGryo() {
            return mX;
        }

        float getYGryo() {
            return mY;
        }

        float getZGryo() {
            return mZ;
        }
    }

    /**
     * Returns the per-axis arithmetic mean of the window, or null when it is empty. For example, x
     * values 0.1, 0.2 and 0.3 give 0.2.
     */
    private GryoscopeEntry calcAvgValue() {
        float x = 0;
        float y = 0;
        float z = 0;
        float avgX;
        float avgY;
        float avgZ;
        GryoscopeEntry avgEntity = null;
        int lsSize = mGryoscopeX.size();

        if (lsSize == 0) {
            return avgEntity;
        }

        Iterator iteratorX = mGryoscopeX.iterator();
        Iterator iteratorY = mGryoscopeY.iterator();
        Iterator iteratorZ = mGryoscopeZ.iterator();

        for (; iteratorX.hasNext() && iteratorY.hasNext() && iteratorZ.hasNext(); ) {
            x += (Float) iteratorX.next();
            y += (Float) iteratorY.next();
            z += (Float) iteratorZ.next();
        }

        avgX = x / (float) lsSize;
        avgY = y / (float) lsSize;
        avgZ = z / (float) lsSize;
        avgEntity = new GryoscopeEntry(avgX, avgY, avgZ);

        return avgEntity;
    }

    //陀螺仪传感器事件
    private final static int EVENT_TIMER_TASK = 1;
    //进度条事件
    private final static int EVENT_PROGRESS_TIMER_TASK = 2;
    //进度条精度
    private final static int CHECK_PERCENT_SLICE = 100;
}
