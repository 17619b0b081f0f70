/*
 * Runs a gyroscope calibration screen. The user holds the device still while a circular progress
 * bar fills. The run succeeds if readings stay steady long enough, and fails if a sample is still
 * unsteady after more than 15 seconds of sampling. Sensor callbacks keep only the newest reading.
 * A timer task samples it every 200 ms, compares it with the average of a short window of earlier
 * samples, and posts the outcome to a main-thread Handler. A second task advances a shared
 * progress counter every 49 ms, and any unsteady sample resets that counter and the spin
 * animation. The Handler moves the screen through PREPARE, PROGRESS, SUCCEED and FAILED via
 * updateCommonStatus. onPause cancels the timers and clears the window so that onResume can
 * restart a run that was in progress.
 */
package com.baidu.vrbrowser.ui.mine.DeviceAdjust;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAdjustActivity extends SimpleAppBarActivity implements SensorEventListener {

    /**
     * Intent extra key; when the boolean stored under it is true, onCreate shows the close button
     * and hides the app bar.
     */
    public static String sExtraKeyFromGuide = "FromGuide";
    private static String TAG = "DeviceAdjustActivity";
    CircleProgressBar progressBar;
    LinearLayout mTvProgress;
    TextView mTvProgressPercent;
    Button mBtnStart;
    TextView mTvHelpTip;
    TextView mTvProgressTip;
    ImageButton mCloseActivity;
    private FrameLayout FLLayout;
    private RotateAnimation animation;

    private Sensor gyroscopeSensor;     //陀螺仪传感器
    private SensorManager mSensorManager;

    /**
     * Newest gyroscope reading, written by onSensorChanged and read by the sampling task. It is
     * null until the first event and is reset to null in onPause, which makes the task skip ticks
     * until data arrives again.
     */
    private GryoscopeEntry mLastGryEntity;
    /**
     * Sliding window of earlier samples, one deque per axis, kept in lockstep by
     * pushGryoscopeEntry and resetBaseGryoscope; calcAvgValue averages the window as the
     * steadiness baseline.
     */
    private Deque mGryoscopeX = new LinkedList();
    private Deque mGryoscopeY = new LinkedList();
    private Deque mGryoscopeZ = new LinkedList();

    /**
     * Timings in milliseconds. 5000 sets the progress step: 5000/101 = 49 ms per tick, so going
     * from 0 to 100 takes 4900 ms. 15000 is the elapsed sampling time after which an unsteady
     * sample fails the run, and 200 is the sampling period.
     */
    private int mCheckSucceedDuration = 5000;
    private int mCheckFaileDuration = 15000;
    private int mCheckTimerInterval = 200;

    /**
     * Shared progress counter, changed only through setNextProgress and reported modulo 101, so it
     * reads 0 to 100.
     */
    private int mProgressTimerCount = 0;
    /**
     * Sampling ticks since startAdjust; only startAdjust resets it, so it measures total run time
     * even across movement.
     */
    private int mGryTimerCount = 0;

    /**
     * Kept so that onPause can cancel the tasks of the current run.
     */
    private Timer mTimer;
    private Timer mTimerProgress;

    /**
     * Calibration stage; updateCommonStatus applies the matching views when it changes, and
     * onButtonClick uses it to choose between finishing and starting a run.
     */
    private enum DJStatus {
        PREPARE,
        PROGRESS,
        SUCCEED,
        FAILED
    }

    ;

    DJStatus mStatus = DJStatus.PREPARE;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressBar = (CircleProgressBar) $(R.id.progress_bar);
        mTvProgress = (LinearLayout) $(R.id.progress);
        mTvProgressPercent = (TextView) $(R.id.progress_percent);
        mBtnStart = (Button) $(R.id.btnStart);
        mTvHelpTip = (TextView) $(R.id.help_tip);
        mTvProgressTip = (TextView) $(R.id.progress_tip);
        mCloseActivity = (ImageButton) $(R.id.close_img);
        FLLayout = (FrameLayout) $(R.id.frame_rotation);

        // Opened from the guide: show the close button in place of the app bar.
        if(getIntent().getBooleanExtra(sExtraKeyFromGuide, false)){
            mCloseActivity.setVisibility(View.VISIBLE);
            appbarContainer.setVisibility(View.GONE);
        }

        mSensorManager = (SensorManager) getSystemService(Service.SENSOR_SERVICE);
        gyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        mSensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // No gyroscope on the device: hide the progress view, show a red warning and disable the
        // start button so that no run can begin.
        if(gyroscopeSensor == null){
            mTvProgress.setVisibility(View.GONE);
            mTvHelpTip.setVisibility(View.VISIBLE);
            mTvHelpTip.setWidth(549);
            mTvHelpTip.setText(R.string.device_adjust_without_Gryoscope);
            mTvHelpTip.setTextColor(getResources().getColor(R.color.color_FF4141_warn));
            mBtnStart.setEnabled(false);
        }
    }

    @Override
    protected void onResume() {
        // Re-register because onPause unregisters; the null checks cover devices without a
        // gyroscope.
        if (mSensorManager != null && gyroscopeSensor != null) {
            mSensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME);
        }
        super.onResume();
        // onPause reset an interrupted run, so the run restarts from scratch with fresh timers.
        if (DJStatus.PROGRESS == mStatus) {
            startAdjust();
        }
    }

    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }
        // Stop both the sampling and the progress tasks so that nothing runs while the screen is
        // hidden.
        if (mTimer != null) {
            mTimer.cancel();
            mTimerProgress.cancel();
        }
        // Clear progress, the window and the last reading so the restart in onResume builds a new
        // baseline; mStatus stays PROGRESS so that onResume knows to restart.
        if (DJStatus.PROGRESS == mStatus) {
            stopRotationAnimation();
            setNextProgress(true);
            resetBaseGryoscope();
            mLastGryEntity = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
        }

        super.onDestroy();
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.activity_device_adjust;
    }

    /**
     * Sets RESULT_OK and finishes, whatever the value of mStatus.
     */
    public void onCloseClick(View view){
        if(! isMainActivity()){
            isBackPressed = true;
        }
        setResult(Activity.RESULT_OK);
        finish();
    }

    //按下开始校正后
    private void startAdjust() {
        // Restart the run clock so the 15-second failure limit counts from this call.
        mGryTimerCount = 0;
        //使用Timer和Handler来控制进度
        final Timer timer = new Timer();
        final Timer timerProgress = new Timer();
        mTimer = timer;
        mTimerProgress = timerProgress;
        // One-element array so the anonymous Handler can set it; once true, messages still queued
        // from the cancelled timers are ignored and cannot override the final state.
        final boolean[] finished = {false};

        // Created on the main thread from onResume or the button handler, so handleMessage runs
        // there and may touch views. A message with what 1 carries a sampling result and one with
        // what 2 carries a progress tick.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (finished[0]) {
                    return;
                }
                if (msg.what == 1) {
                    //Timer采样数据
                    DJStatus status = DJStatus.PROGRESS;
                    // arg2 is the progress counter modulo 101, so 100 is the highest value and
                    // means the bar filled while samples stayed steady.
                    int progress = msg.arg2;

                    // arg1 of 0 means the sample matched the window average, so the current
                    // progress is kept.
                    if (msg.arg1 == 0) {
                        mTvProgressPercent.setText(String.format("%d", progress));
                        progressBar.setProgress(progress);
                        if (progress >= 100) {
                            status = DJStatus.SUCCEED;
                            finished[0] = true;
                            stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                        }
                    } else if (-1 == msg.arg1) {
                        // Unsteady sample: drop progress to 0 and restart the counter and the
                        // spin, so the user must hold still for another full 4900 ms.
                        mTvProgressPercent.setText(String.format("%d", 0));            //置0
                        progressBar.setProgress(0);
                        setNextProgress(true);
                        startRotationAnimation();           //动画
                        // Fails once more than 15000 ms of sampling have passed, that is from the
                        // 76th tick on, since 76*200 = 15200 > 15000. Earlier unsteady samples
                        // only restart the progress.
                        if(mGryTimerCount*mCheckTimerInterval >mCheckFaileDuration){
                            stopRotationAnimation();
                            timer.cancel();
                            timerProgress.cancel();
                            status = DJStatus.FAILED;
                            finished[0] = true;
                        }
                    }
                    // The first sample also moves the screen from PREPARE or FAILED into PROGRESS;
                    // later calls with an unchanged status do nothing.
                    updateCommonStatus(status);
                }else if(2 == msg.what){
                    // Progress tick from taskProgress; reaching exactly 100 ends the run as a
                    // success, even between sampling ticks.
                    int progress = msg.arg1;
                    progressBar.setProgress(progress);
                    mTvProgressPercent.setText(String.format("%d", progress));
                    if (progress == 100) {
                        stopRotationAnimation();
                        timer.cancel();
                        timerProgress.cancel();
                        finished[0] = true;
                        updateCommonStatus(DJStatus.SUCCEED);
                    }
                }
                super.handleMessage(msg);
            }
        };

        //进度条进度；时间+节点校验
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the timer thread every 200 ms; ticks before the first sensor event are
                // skipped and not counted.
                if (mLastGryEntity != null) {
                    // Average of the earlier samples. It is null when the window is empty, at the
                    // start or right after a reset, and in that case the sample counts as steady.
                    GryoscopeEntry avgEntity = calcAvgValue();
                    mGryTimerCount++;
                    boolean ok = true;
                    if (avgEntity != null) {
                        // equalEntity decides steadiness; a mismatch clears the window so the next
                        // average is built only from samples taken after the movement.
                        if (avgEntity.equalEntity(mLastGryEntity)) {
                            ok = true;
                        } else {
                            ok = false;
                            resetBaseGryoscope();
                        }
                    }
                    // The current sample joins the window after the comparison, so it is never
                    // compared against itself.
                    pushGryoscopeEntry(mLastGryEntity);
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = ok ? 0 : -1;
                    message.arg2 = mProgressTimerCount%101;
                    handler.sendMessage(message);
                }
            }
        };

        TimerTask taskProgress = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = 2;
                // Advance the counter before sending, so the first tick reports 1; after 100 ticks
                // (about 4900 ms) it reports 100 and the Handler ends the run.
                setNextProgress(false);
                message.arg1 = mProgressTimerCount%101;
                handler.sendMessage(message);
            }
        };
        // Both tasks are scheduled on timer and start at once; 5000/101 is integer division, which
        // gives 49 ms.
        timer.schedule(task, 0, mCheckTimerInterval);                   //200ms
        timer.schedule(taskProgress, 0, mCheckSucceedDuration/101);    //49ms
        startRotationAnimation();
    }

    public void onButtonClick(View v) {
        // After success the button completes and returns RESULT_OK; after a failure, or before any
        // run, it starts calibration; while a run is in progress clicks do nothing.
        if (DJStatus.SUCCEED == mStatus) {
            if(! isMainActivity()){
                isBackPressed = true;
            }
            setResult(Activity.RESULT_OK);
            finish();
        } else if (DJStatus.FAILED == mStatus) {
            startAdjust();
        } else if (DJStatus.PREPARE == mStatus) {
            startAdjust();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //用不到
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float values[] = event.values;//存放三轴角速度的数组

        int sensorType = event.sensor.getType();//获取传感器类型，不同类型的传感器的返回值不同，正常情况下根据该返回值就能区分传感器的类别。
        switch (sensorType) {
            case Sensor.TYPE_GYROSCOPE:
                float angleOx = event.values[0];
                float angleOy = event.values[1];
                float angleOz = event.values[2];
                LogUtils.i(TAG, "angleOx------------>" + event.values[0]);
                LogUtils.i(TAG, "angleOy------------>" + event.values[1]);
                LogUtils.i(TAG, "angleOz------------>" + event.values[2]);
                // Only the newest reading is kept; the sampling task reads it at its own 200 ms
                // pace, so readings that arrive between ticks are overwritten.
                mLastGryEntity = new GryoscopeEntry(angleOx, angleOy, angleOz);
                break;
        }
    }

    /**
     * Locks on the activity because the progress task increments the counter from the timer
     * thread, while the Handler and onPause reset it from the main thread.
     */
    private void setNextProgress(boolean fromFirst) {
        synchronized (this) {
            if (fromFirst) {
                mProgressTimerCount = 0;
            } else {
                mProgressTimerCount++;
            }
        }
    }

    /**
     * Applies a status's view setup only when the status changes, so repeated PROGRESS messages
     * cost nothing; SUCCEED and FAILED report their result (1 or 0) once per transition.
     */
    private void updateCommonStatus(DJStatus status) {
        if (mStatus != status) {
            mStatus = status;
            switch (mStatus) {
                case PREPARE:
                    mBtnStart.setText(R.string.device_adjust_btn_start);
                    progressBar.setProgress(0);
                    mTvProgressPercent.setText(R.string.device_adjust_textview_1_zero);
                    mTvProgress.setVisibility(View.GONE);
                    mTvHelpTip.setVisibility(View.VISIBLE);
                    mTvHelpTip.setText(R.string.device_adjust_help_tip);
                    mTvHelpTip.setTextSize(12.0f);
                    break;
                case PROGRESS:
                    mBtnStart.setText(R.string.device_adjust_btn_progress);
                    mBtnStart.setEnabled(false);
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvHelpTip.setVisibility(View.GONE);
                    mTvProgressTip.setText(R.string.device_adjust_help_tip);
                    mTvProgressTip.setTextSize(12.0f);
                    break;
                case SUCCEED:
                    mBtnStart.setText(R.string.device_adjust_btn_complete);
                    mBtnStart.setEnabled(true);
                    progressBar.setProgress(100);
                    mTvProgressPercent.setText(R.string.device_adjust_textview_1_hundred);
                    mTvProgress.setVisibility(View.VISIBLE);
                    mTvHelpTip.setVisibility(View.GONE);
                    mTvProgressTip.setText(R.string.device_adjust_help_tip_success);
                    mTvProgressTip.setTextSize(14.0f);
                    RepoterProxy.reportGyroCalibrationResult(1);
                    break;
                case FAILED:
                    mBtnStart.setText(R.string.device_adjust_btn_retry);
                    mBtnStart.setEnabled(true);
                    progressBar.setProgress(0);
                    mTvProgressPercent.setText("0");
                    mTvProgress.setVisibility(View.GONE);
                    mTvHelpTip.setVisibility(View.VISIBLE);
                    mTvHelpTip.setText(R.string.device_adjust_help_tip_failed);
                    mTvHelpTip.setTextSize(14.0f);
                    RepoterProxy.reportGyroCalibrationResult(0);
                    break;
            }
        }
    }

    private void pushGryoscopeEntry(GryoscopeEntry entity) {
        mGryoscopeX.addLast(entity.getXGryo());
        mGryoscopeY.addLast(entity.getYGryo());
        mGryoscopeZ.addLast(entity.getZGryo());
        // Trim once the size reaches 20, so the window holds at most 19 samples after each push;
        // the three deques grow and shrink together, which calcAvgValue relies on.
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
     * Each call builds a new single 360-degree turn around the view centre lasting 4900 ms, the
     * time of 100 progress ticks of 49 ms, so one turn matches one full fill; an unsteady sample
     * restarts it from 0 degrees.
     */
    private void startRotationAnimation() {
        LogUtils.d(TAG, "startRotationAnimation");
        animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(4900);               //间隔+动画时间
        animation.setRepeatCount(0);             //固定为0，动态控制
        // Hold the final angle once the turn ends.
        animation.setFillAfter(true);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        FLLayout.setAnimation(animation);
        animation.start();
    }

    private void stopRotationAnimation() {
        LogUtils.d(TAG, "stopRotationAnimation");
        if(animation != null){
            animation.cancel();
        }
    }

    /**
     * Returns the per-axis mean of the window, or null when the window is empty; for example, X
     * values 0.1 and 0.3 give a mean of 0.2.
     */
    private GryoscopeEntry calcAvgValue() {
        float sumX = 0.0f;
        float sumY = 0.0f;
        float sumZ = 0.0f;

        GryoscopeEntry rstValue = null;
        int lsSize = mGryoscopeX.size();
        if (lsSize != 0) {
            Iterator iteratorX = mGryoscopeX.iterator();
            Iterator iteratorY = mGryoscopeY.iterator();
            Iterator iteratorZ = mGryoscopeZ.iterator();
            while (iteratorX.hasNext() && iteratorY.hasNext() && iteratorZ.hasNext()) {
                sumX += (Float) iteratorX.next();
                sumY += (Float) iteratorY.next();
                sumZ += (Float) iteratorZ.next();
            }
            sumX /= lsSize;        //计算平均值
            sumY /= lsSize;
            sumZ /= lsSize;

            rstValue = new GryoscopeEntry(sumX, sumY, sumZ);
        }

        return rstValue;
    }
}
