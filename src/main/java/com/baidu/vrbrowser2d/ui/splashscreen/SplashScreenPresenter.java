/*
 * Decides which screen follows the splash and when to open it. start registers for the preload
 * event and picks the start type: the welcome panorama on a first run after install or update, an
 * advert when the operation config supplies one, or main otherwise. onStart begins preload and
 * posts two delayed runnables, and the static flags make the launch wait for both the 1 s minimum
 * and the end of preload, with 3 s as the upper bound.
 */
package com.baidu.vrbrowser2d.ui.splashscreen;

import android.app.Activity;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vr.vrplayer.VrPlayerSDK;
import com.baidu.vrbrowser.appmodel.AppModelEntry;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoaderTask;
import com.baidu.vrbrowser.appmodel.model.imageloader.LoaderSrcBean;
import com.baidu.vrbrowser.appmodel.model.operation.OperationManager;
import com.baidu.vrbrowser.common.bean.AdvertisingConfigBean;
import com.baidu.vrbrowser.common.eventsbus.PreloadMessageEvent;
import com.baidu.vrbrowser.report.events.WelcomePageEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.constant.AppConst;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreenPresenter implements SplashScreenContract.Presenter {
	private static final String TAG = "SplashScreenPresenter";
	private static final int MIN_SPLASH_DISPLAY_TIME = 1000;
	private static final int MAX_SPLASH_DISPLAY_TIME = 3000;

	private SplashScreenContract.View mView;

	private boolean bNeedShowWelcome = false;
	/**
	 * Stays main unless start picks welcome or advert; launchActivity hands it to the view.
	 */
	private AppConst.AppStartActivity eStartType = AppConst.AppStartActivity.kAppStartActivityMain;
	/**
	 * These flags are static, so their values outlive this presenter instance; the constructor sets
	 * them back to false.
	 */
	private static boolean isMinPostDelayRunnerTriggered = false;
	/**
	 * isPreloadFinished and isMinPostDelayRunnerTriggered together gate the launch; isFinished
	 * records that the view was already asked to launch.
	 */
	private static boolean isPreloadFinished = false;
	private static boolean isFinished = false;

	/**
	 * A Handler built without a Looper binds to the constructing thread, so both delayed runnables
	 * run there.
	 */
	private final Handler postDelayHandler = new Handler();
	private AdvertisingConfigBean adBean = null;

	public SplashScreenPresenter(@NonNull SplashScreenContract.View view) {
		isMinPostDelayRunnerTriggered = false;
		isPreloadFinished = false;
		isFinished = false;
		mView = view;
		mView.setPresenter(this);
		// 把Context设置到ImageLoaderTask
		ImageLoaderTask.getInstance().setContext(mView.getContext());
	}

	@Override
	public void start() {
		// Registering here, before onStart calls preload, lets onPreloadComplete receive the
		// event; events posted before registration are not delivered to this subscriber.
		EventBus.getDefault().register(this);

		// 设置播放器SDK的key
 		if (BaseApplication.getSupplyID() < 10000) {
			VrPlayerSDK.setDebug(true);
		}
		VrPlayerSDK.setAppKey("heicha");

		// 获取是否需要显示假启动页
		ApplicationUtils.AppRunState eAppRunState = ApplicationUtils.getAppRunStateByVersionCode(mView.getContext());
		// Only a first run after a fresh install or an update sets the flag; later runs leave it
		// false.
		if (eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall
				|| eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate ) {
			bNeedShowWelcome = true;
		}

		// A loader source is chosen only on the loader's first start; otherwise eStartType stays
		// main.
		if (ImageLoaderTask.getInstance().getFirstStart()) {
			if (bNeedShowWelcome) {
				LogUtils.d(TAG,String.format("Is Need Show Welcome %b, ",bNeedShowWelcome));
				// 第一次启动、要读入Welcome页面
				AppModelEntry.getInstance().setNeedImageLoader();

				// 设计Welcome页面的图片路径
				eStartType = AppConst.AppStartActivity.kAppStartActivityWelcome;
				LoaderSrcBean srcBean = new LoaderSrcBean();
				srcBean.setType(LoaderSrcBean.ImageSrcType.kSID);
				srcBean.setResources(mView.getContext().getResources());
				srcBean.setResId(R.drawable.welcome_panorama);
				ImageLoaderTask.getInstance().setLoaderSrcBean(srcBean);

				// 获取机器的分辨率的长短边数。
				DisplayMetrics dm = new DisplayMetrics();
				((Activity) mView.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				// Height is passed before width; the getMetrics call above needs the view's
				// context to be an Activity, or the cast throws ClassCastException.
				ImageLoaderTask.getInstance().setPhoneHW(height, width);
				ImageLoaderTask.getInstance().exec();

			} else if(NetworkHelper.isNetworkAvailable()){
				int nOptype = 101;
				Object opOb =OperationManager.getInstance().getOperationConfig(nOptype);
				// Any other result, including null, leaves the start type as main.
				if (opOb instanceof AdvertisingConfigBean){
					adBean =(AdvertisingConfigBean) opOb;
					LoaderSrcBean srcBean = new LoaderSrcBean();
					srcBean.setType(LoaderSrcBean.ImageSrcType.kSAd);
					srcBean.setAdBean(adBean);
					ImageLoaderTask.getInstance().setLoaderSrcBean(srcBean);
					eStartType = AppConst.AppStartActivity.kAppStartActivityAdvertise;
				}
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onPreloadComplete(PreloadMessageEvent message) {
		isPreloadFinished = true;
		LogUtils.d(TAG, String.format("onPreloadComplete received %s, isMinPostDelayRunnerTriggered %b, isPreloadFinished %b",
				message.message, isMinPostDelayRunnerTriggered, isPreloadFinished));

		// If the 1 s minimum has not passed yet, nothing happens here; the minimum runner later
		// sees isPreloadFinished and launches instead.
		if (!isFinished && isMinPostDelayRunnerTriggered) {
			launchActivity();
		}

	}

	@Override
	public void onStart() {
		AppModelEntry.getInstance().preload();

		// The ordinal of the run state is reported as the user type.
		int userType = ApplicationUtils.getAppRunStateByVersionCode(mView.getContext()).ordinal();
		EventBus.getDefault().post(new WelcomePageEvent.SplashScreenShow(userType));

		// Launch time is the later of 1 s and preload completion: preload done at 400 ms launches
		// here at 1000 ms, while preload done at 1800 ms launches from onPreloadComplete at 1800
		// ms.
		postDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				isMinPostDelayRunnerTriggered = true;
				LogUtils.d(TAG, String.format
						("minPostDelayRunnerTriggered isPreloadFinished %b, isMinPostDelayRunnerTriggered %b",
								isPreloadFinished, isMinPostDelayRunnerTriggered));

				if (isPreloadFinished) {
					launchActivity();
				}
			}
		}, MIN_SPLASH_DISPLAY_TIME);

		// Fires at 3 s whether or not preload finished, and calls launchActivity even if a launch
		// already happened.
		postDelayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LogUtils.d(TAG, String.format("maxPostDelayRunnerTriggered"));
				launchActivity();
			}
		}, MAX_SPLASH_DISPLAY_TIME);
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onDestroy() {
		// A null token removes every pending runnable, so neither delayed launch fires after
		// destroy.
		postDelayHandler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * A repeat call finds isFinished already true and passes the main type instead of welcome or
	 * advert.
	 */
	private void launchActivity() {
		// 如果启动true、这儿可以直接启动main 页面
		if (isFinished) {
			eStartType = AppConst.AppStartActivity.kAppStartActivityMain;
		}

		isFinished = true;

		mView.launchMainActivity(eStartType);
	}
}
