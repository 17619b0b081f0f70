/*
 * Runs the start advert. start reads the advert bean from the loader's shared source and reports
 * it shown, and onCreate starts a once-per-second countdown from its show time. Reaching zero,
 * skip or back ends the screen. The Timer thread only posts messages, and the Handler decrements
 * and updates the view.
 */
package com.baidu.vrbrowser2d.ui.startad;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoaderTask;
import com.baidu.vrbrowser.appmodel.model.imageloader.LoaderSrcBean;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager;
import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;
import com.baidu.vrbrowser.report.events.StartAdEvent;

import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class StartAdPresenter implements StartAdContract.Presenter {
	private static final String TAG = "StartAdPresenter";
	private StartAdContract.View mView;
	private AdvertisingConfigBean adBean;
	/**
	 * Used as is when no bean is loaded; onCreate replaces it with the bean's show time.
	 */
	private int nCountDown = 5;

	public StartAdPresenter(@NonNull StartAdContract.View view) {
		mView = view;
		mView.setPresenter(this);
	}

	private final int MSG_COUNT_DOWN = 1;
	private Timer timerCountDown = null;

	/**
	 * Built without a Looper, so decrements and view calls run on the constructing thread, not the
	 * Timer thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_COUNT_DOWN:
					nCountDown--;
					if (mView != null && mView.isActive()) {
						mView.setCountDown(nCountDown);
					}

					// The first tick fires at once, so a show time of 3 shows 2, 1, 0 over about
					// two seconds and then skips with bClick false. The cancel here also covers an
					// inactive view, where onSkipBtnClick does not stop the timer.
					if (nCountDown <= 0) {
						onSkipBtnClick(false);
						cancelCountDownTimer();
					}
					break;
				default:
					break;
			}
		}
	};

	/**
	 * 启动广告倒计时定时器
	 */
	private void setupCountDownTimer() {
		timerCountDown = new Timer();
		timerCountDown.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = MSG_COUNT_DOWN;
				message.arg1 = nCountDown;
				handler.sendMessage(message);
			}
		}, 0, 1000);
	}

	private void cancelCountDownTimer() {
		if (timerCountDown != null) {
			timerCountDown.cancel();
			timerCountDown = null;
		}

		// Drops ticks already queued so no decrement runs after cancel.
		if (handler.hasMessages(MSG_COUNT_DOWN)) {
			handler.removeMessages(MSG_COUNT_DOWN);
		}
	}

	@Override
	public void start() {
		LoaderSrcBean srcBean = ImageLoaderTask.getInstance().getLoaderSrcBean();
		if (srcBean != null) {
			adBean = srcBean.getAdBean();
		}

		if (adBean == null) {
			LogUtils.d(TAG, "getAdBean: error");
		} else {
			int nStyle = adBean.getShowStyle();
			int nID = adBean.getOpId();
			EventBus.getDefault().post(new StartAdEvent.AdShow(nStyle, nID));
		}
	}

	@Override
	public void onCreate() {
		// adBean is set only by start, so start must run first or the countdown begins at 5.
		if (adBean != null) {
			nCountDown = adBean.getShowTime();
		}
		setupCountDownTimer();
	}

	@Override
	public void onDestroy() {
		if (adBean != null) {
			int opId = adBean.getOpId();
			// The advert is reported completed on destroy, whatever ended it.
			OperationManager.getInstance().OnOperationActionCompleted(opId);
		}
		cancelCountDownTimer();
	}

	@Override
	public void onSkipBtnClick(boolean bClick) {
		if (mView != null && mView.isActive()) {
			if (adBean != null) {
				int nStyle = adBean.getShowStyle();
				int nID = adBean.getOpId();
				EventBus.getDefault().post(new StartAdEvent.AdSkip(nStyle, nID));
			}

			cancelCountDownTimer();
			mView.openMainActiviy("");
		}
	}

	@Override
	public void onAdClicked() {
		if (mView != null && mView.isActive()) {
			if (adBean != null) {
				int nStyle = adBean.getShowStyle();
				int nID = adBean.getOpId();
				EventBus.getDefault().post(new StartAdEvent.AdClick(nStyle, nID));
				String uri = adBean.getRouterUri();
				// With no router URI the click is reported but main is not opened.
				if (uri != null) {
					mView.openMainActiviy(uri);
				}
			}
		}
	}

	@Override
	public void handleBackKeyPressed() {
		if (mView != null && mView.isActive()) {
			mView.finishItself();
			cancelCountDownTimer();
		}
	}

	@Override
	public int getAdShowStyle() {
		// With no bean, style 0 and an empty path are returned.
		int nStyle = 0;
		if (adBean != null) {
			nStyle = adBean.getShowStyle();
		}
		return nStyle;
	}

	@Override
	public String getAdPath() {
		String path = "";
		if (adBean != null) {
			path = adBean.getPath();
		}
		return path;
	}
}
