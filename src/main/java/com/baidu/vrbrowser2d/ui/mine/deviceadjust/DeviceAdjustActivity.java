/*
 * Runs a gyroscope stillness check. The sensor callback keeps only the newest reading. A 200 ms
 * timer task compares that reading with the average of recent readings, and a second task advances
 * a progress counter from 0 to 100 over about 5 s. Both tasks post messages to a Handler on the
 * thread that called startAdjust. The Handler resets progress when the device moved, and ends in
 * SUCCEED at 100 or in FAILED after more than 15 s of checks. updateCommonStatus maps each status
 * onto the button and texts. onPause cancels and resets a running check, and onResume restarts it.
 */
package com.baidu.vrbrowser2d.ui.mine.deviceadjust;

import android.content.Context;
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
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.views.CircleProgressBar;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class DeviceAdjustActivity extends SimpleAppBarActivity implements SensorEventListener{
	/**
	 * 简单封装陀螺仪两次读取数据的值，是否相当说明陀螺仪值上稳定了
	 *
	 */
	class GryoscopeEntry{
		private float mX;
		private float mY;
		private float mZ;
		/**
		 * Tolerance per axis, in the sensor's units, for two readings to count as equal.
		 */
		private float mBlurRadius = 0.07f;
		
		public GryoscopeEntry(float x,float y,float z){
			this.mX = x;
			this.mY = y;
			this.mZ = z;
		}
		/**
		 * 判断两个陀螺仪值是否相等；增加气泡上下限mBlurRadius
		 * @param entity	陀螺仪另外一次读值
		 * @return
		 */
		public boolean equalEntity(GryoscopeEntry entity){
			// Two readings are equal only when every axis of the other reading lies within ±0.07
			// of this one, bounds included. For example, x of 0.01 against 0.09 differs by 0.08,
			// so the result is false. A null argument also gives false.
			if (entity != null){
				float tempX = entity.getXGryo();
				float tempY = entity.getYGryo();
				float tempZ = entity.getZGryo();
				if ((tempX >= mX - mBlurRadius) && (tempX <= mX + mBlurRadius)
					&&
					(tempY >= mY - mBlurRadius) && (tempY <= mY + mBlurRadius)
					&&
					(tempZ >= mZ - mBlurRadius) && (tempZ <= mZ + mBlurRadius)){
					return true;
				}
			}
			return false;
		}
		float getXGryo(){return mX;}
		float getYGryo(){return mY;}
		float getZGryo(){return mZ;}
	};
	private static String TAG = "DeviceAdjustActivity";
	
	/**
	 * Recent readings, one deque per axis. pushGryoscopeEntry and resetBaseGryoscope always change
	 * all three together, so they keep the same length. That lets calcAvgValue divide by the size
	 * of the x deque.
	 */
	private Deque mGryoscopeX = new LinkedList<Float>();
	private Deque mGryoscopeY = new LinkedList<Float>();
	private Deque mGryoscopeZ = new LinkedList<Float>();
	
	private Sensor 			gyroscopeSensor;  //陀螺仪传感器
	private SensorManager	mSensorManager;
	private GryoscopeEntry	mLastGryEntity;
	/**
	 * Target time for progress to reach 100. startAdjust divides it by 101 to get the progress
	 * tick period: 5000 / 101 = 49 ms.
	 */
	private int				mCheckSucceedDuration = 5000;
	/**
	 * A movement detected once mGryTimerCount * 200 exceeds this (76 or more checks) ends the
	 * check as FAILED.
	 */
	private int				mCheckFaileDuration = 15000;
	private int				mCheckTimerInterval = 200;
	
	//读取陀螺仪状态
	private int				mProgressTimerCount = 0;
	/**
	 * Number of stability checks since startAdjust. It is not reset when movement restarts
	 * progress, so failure time counts from the start.
	 */
	private int				mGryTimerCount = 0;

	private Timer			mTimer;
	private Timer			mTimerProgress;
	
	private RotateAnimation animation;
	private FrameLayout frameLayout;

	private enum DJStatus{
		PREPARE,
		PROGRESS,
		SUCCEED,
		FAILED,
	}
	DJStatus mStatus = DJStatus.PREPARE;
	
	CircleProgressBar	progressBar;
	TextView			mTvProgressPercent;
	LinearLayout		mTvProgress;
	TextView			mTvHelpTip;
	TextView			mTvProgressTip;
	Button				mBtnStart;
	ImageButton			mCloseActivity;
	public static String sExtraKeyFromGuide = "FromGuide";
    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.activity_device_adjust;
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        progressBar = $(R.id.progress_bar);
        mTvProgress = $(R.id.progress);
        mTvProgressPercent= $(R.id.progress_percent);
        mBtnStart = $(R.id.btnStart);
        mTvHelpTip = $(R.id.help_tip);
        mTvProgressTip = $(R.id.progress_tip);
        mCloseActivity = $(R.id.close_img);
        frameLayout = $(R.id.frame_rotation);
        	
	
        // When opened from the guide, a close button replaces the app bar.
        if (getIntent().getBooleanExtra(sExtraKeyFromGuide, false)) {
            mCloseActivity.setVisibility(View.VISIBLE);
            appbarContainer.setVisibility(View.GONE);
        }
        
        mSensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        gyroscopeSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        //注册陀螺仪传感器，输出间隔类型为SensorManager.SENSOR_DELAY_GAME
        mSensorManager.registerListener(this, gyroscopeSensor,
               SensorManager.SENSOR_DELAY_GAME);
    }
    
    @Override
	protected void onStart() {
		super.onStart();
		// Without a gyroscope, the check cannot run, so progress is hidden, a warning is shown and
		// the start button is disabled.
		if (gyroscopeSensor == null){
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
		// Listening resumes only when a gyroscope exists; onPause unregisters it.
		if (mSensorManager != null && gyroscopeSensor != null){ 
	        mSensorManager.registerListener(this, gyroscopeSensor,
	                SensorManager.SENSOR_DELAY_GAME);
		}
		super.onResume();
		// onPause keeps the PROGRESS status, so a check that was interrupted starts over on
		// resume.
		if (mStatus == DJStatus.PROGRESS){
			startAdjust();
		}
	}

	@Override
	protected void onPause() {
		if (mSensorManager != null){ 
			mSensorManager.unregisterListener(this);
		}
		// startAdjust always sets mTimer and mTimerProgress together, so a non-null mTimer means
		// both can be cancelled.
		if (mTimer != null) {
			mTimer.cancel();
			mTimerProgress.cancel();
		}
		// Clears progress, the saved readings and the latest reading, so the restarted check
		// begins from zero and waits for new sensor data.
		if (mStatus == DJStatus.PROGRESS){
			stopRotationAnimation();
			setNextProgress(true);
			resetBaseGryoscope();
			mLastGryEntity = null;
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mSensorManager != null){ 
			mSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}
	
	public void onCloseClick(View v) {
        setResult(RESULT_OK);
        finish();
    }

	/**
	 * 开启一个心的检查周期
	 */
	private void startAdjust(){
		// A new Timer and Handler are made on each call. The finished flag lives in a one-element
		// array so the anonymous Handler can set it. Once set, it makes messages that were already
		// queued before cancel do nothing.
		mGryTimerCount = 0;	//重置陀螺仪状态计数器
		final Timer timer = new Timer();
		final Timer timerProgress = new Timer();
		mTimer = timer;
		mTimerProgress = timerProgress;
		final boolean[] finished = {false};
		final Handler handler = new Handler() {
	        public void handleMessage(Message msg) {
	        if (finished[0]) {
	        	return;
	        }
	        // Message 1 is a stability check. arg1 0 means still, and arg2 is the current
	        // progress. arg1 -1 means the device moved, so progress and the animation start over,
	        // and FAILED is chosen when the check time has passed 15 s.
	        if  (1 == msg.what){
	        	DJStatus status = DJStatus.PROGRESS;
	        	int nProgress = msg.arg2; 
	        	if  (0 == msg.arg1)
	        	{
	        		mTvProgressPercent.setText(String.format("%d", nProgress));
		        	progressBar.setProgress(nProgress);
		        	if ( nProgress >= 100 )
		        	{
		        		status = DJStatus.SUCCEED;
		        		finished[0] = true;
		        		stopRotationAnimation();
		        		timer.cancel();
		        		timerProgress.cancel();
		        	}
	        	}
	        	else if (-1 == msg.arg1)
	        	{
	        		mTvProgressPercent.setText(String.format("%d", 0));
		        	progressBar.setProgress(0);
		        	setNextProgress(true);
		        	startRotationAnimation();
		        	if (mGryTimerCount * (mCheckTimerInterval) > mCheckFaileDuration)
		        	{
		        		stopRotationAnimation();
		        		timer.cancel();
		        		timerProgress.cancel();
		        		status = DJStatus.FAILED;
		        		finished[0] = true;
		        	}
	        	}
	        	updateCommonStatus(status);
	        }
	        else if (2 == msg.what){
	        	int nProgress = msg.arg1; 
	        	progressBar.setProgress(nProgress);
	        	mTvProgressPercent.setText(String.format("%d", nProgress));
	        	if (nProgress == 100){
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
		TimerTask task = new TimerTask() {
			public void run() {
	    		// Nothing is checked until the sensor has delivered a reading. With no saved
	    		// readings (the first tick or right after a reset), calcAvgValue returns null and
	    		// the reading counts as still. A reading outside the tolerance clears the saved
	    		// readings, so the new position becomes the baseline.
	    		if (mLastGryEntity != null){
		    		Message message = new Message();
		    		message.what = 1;
		    		GryoscopeEntry avgEntity = calcAvgValue();
		    		mGryTimerCount++;
		    		boolean bEqual = true;
		    		if (avgEntity != null )
		    		{
		    			if (avgEntity.equalEntity(mLastGryEntity) == false){
		    				bEqual = false;
		    				resetBaseGryoscope();
		    			}
		    		}
		    		pushGryoscopeEntry(mLastGryEntity);
	    			message.arg1 = bEqual? 0 : -1;
	    			// The modulo keeps the value within 0..100.
	    			message.arg2 = mProgressTimerCount % 101;
		    		handler.sendMessage(message);
	    		}
	    	}
	    };
	    
	    TimerTask taskProgress = new TimerTask() {
	    	public void run() {
	    		Message message = new Message();
	    		message.what = 2;
	    		setNextProgress(false);
	    		message.arg1 = mProgressTimerCount % 101;
	    		handler.sendMessage(message);
	    	}
	    };
	    // Both tasks run on the same timer. The progress task runs every 49 ms, so 100 ticks take
	    // about 4.9 s.
	    timer.schedule(task, 0, mCheckTimerInterval);
	    timer.schedule(taskProgress, 0, mCheckSucceedDuration/101);
	    startRotationAnimation();

	}

    public void onButtonClick(View v){
    	// PROGRESS is ignored; updateCommonStatus also disables the button in that state.
    	switch (mStatus) {
		case SUCCEED:
			setResult(RESULT_OK);
	        finish();
			break;
		case FAILED:
			startAdjust();
			break;
		case PREPARE:
			startAdjust();
			break;
		default:
			break;
		}
    }
    
/************************陀螺仪传感器回调S************************************/
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		 float[] values = event.values;
	        int sensorType = event.sensor.getType();

	        switch(sensorType){
	        //陀螺仪传感器回调数据
	        case Sensor.TYPE_GYROSCOPE:     
	            // Android gives gyroscope values as rotation rates around x, y and z in rad/s.
	            // Only the newest one is kept; the 200 ms timer samples it.
	            float angleOx = event.values[0];
	            float angleOy = event.values[1];
	            float angleOz = event.values[2];
	            LogUtils.i(TAG, "angleOx------------>" + event.values[0]);
	            LogUtils.i(TAG, "angleOy------------>" + event.values[1]);
	            LogUtils.i(TAG, "angleOz------------>" + event.values[2]);
	            mLastGryEntity = new GryoscopeEntry(angleOx, angleOy, angleOz);
	            break;
	        default:
	            break;
	        }
	}
/************************陀螺仪传感器回调E************************************/
    private void setNextProgress(boolean bReset){
    	// Synchronized because the timer thread increments the counter while the UI thread resets
    	// it.
    	synchronized(this){
    		if (bReset){
    			mProgressTimerCount = 0;
    		}else{
    			mProgressTimerCount++;
    		}
    	}
    }
    
    private void updateCommonStatus(DJStatus status){
    	// Acts only on a change, so repeated PROGRESS messages do not redo the UI. Each move into
    	// SUCCEED or FAILED sends the calibration result (1 or 0) once.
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
				mTvHelpTip.setTextSize(12);
    			break;
    		case PROGRESS:
    			mBtnStart.setText(R.string.device_adjust_btn_progress);
    			mBtnStart.setEnabled(false);
    			mTvProgress.setVisibility(View.VISIBLE);
    			mTvHelpTip.setVisibility(View.GONE);
    			mTvProgressTip.setText(R.string.device_adjust_help_tip);
    			mTvProgressTip.setTextSize(12);
    			break;
    		case SUCCEED:
    			mBtnStart.setText(R.string.device_adjust_btn_complete);
    			mBtnStart.setEnabled(true);
    			progressBar.setProgress(100);
    			mTvProgressPercent.setText(R.string.device_adjust_textview_1_hundred);
    			mTvProgress.setVisibility(View.VISIBLE);
    			mTvHelpTip.setVisibility(View.GONE);
    			mTvProgressTip.setText(R.string.device_adjust_help_tip_success);
				mTvProgressTip.setTextSize(14);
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
				mTvHelpTip.setTextSize(14);
				RepoterProxy.reportGyroCalibrationResult(0);
    			break;

    		default:
    			break;
    		}
    	}
    }
    
    private void pushGryoscopeEntry(GryoscopeEntry entity){
    	mGryoscopeX.addLast(entity.getXGryo());
    	mGryoscopeY.addLast(entity.getYGryo());
    	mGryoscopeZ.addLast(entity.getZGryo());
    	//只保留最近的19次读数
    	if (mGryoscopeX.size() >= 20)
    	{
    		mGryoscopeX.removeFirst();
    		mGryoscopeY.removeFirst();
    		mGryoscopeZ.removeFirst();
    	}
    }
    
    private void resetBaseGryoscope(){
    	mGryoscopeX.clear();
    	mGryoscopeY.clear();
    	mGryoscopeZ.clear();
    }
    
    private void startRotationAnimation() {
		LogUtils.d(TAG, "startRotationAnimation");
	
		// One linear turn around the view's center over 4900 ms, about the length of a full
		// progress run. It does not repeat, and fillAfter holds the final angle. The turn starts
		// over on every detected movement.
		animation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(4900);
		animation.setRepeatCount(0);
		animation.setFillAfter(true);

		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		frameLayout.setAnimation(animation);
		animation.start();
		
	}
	
	private void stopRotationAnimation() {
		LogUtils.d(TAG, "stopRotationAnimation");
		if (animation != null) {
			animation.cancel();
		}
	}
    
    private GryoscopeEntry calcAvgValue(){
    	float   fAvgX = 0.0f;
		float	fAvgY = 0.0f;
		float	fAvgZ = 0.0f;
		// Returns null when no readings are saved. Otherwise each axis is summed over the deques
		// and divided by their shared length; for example, x values 0.02 and 0.04 average to 0.03.
		int lsSize = mGryoscopeX.size();
    	Iterator itX = mGryoscopeX.iterator();
    	Iterator itY = mGryoscopeY.iterator();
    	Iterator itZ = mGryoscopeZ.iterator();
    	GryoscopeEntry entry = null;
    	
    	if (lsSize != 0){
    		while(itX.hasNext() && itY.hasNext() && itZ.hasNext()){
        		fAvgX += (float)itX.next();
        		fAvgY += (float)itY.next();
        		fAvgZ += (float)itZ.next();
        	}
        	fAvgX = fAvgX/lsSize;
        	fAvgY = fAvgY/lsSize;
        	fAvgZ = fAvgZ/lsSize;
        	entry = new GryoscopeEntry(fAvgX, fAvgY, fAvgZ);
    	}
    	return entry;
    }
}
