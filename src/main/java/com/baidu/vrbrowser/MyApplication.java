/*
 * Application subclass whose onCreate runs once in each process of the app. It initializes
 * reporting, storage, downloads, the database and device info, and starts a local HLS server over
 * the video save directory. It then sets up the Zeus and heartbeat services around HeartbeatModels
 * and sends start-up reports, including a cached-video count on the first start of a day. A
 * lifecycle counter tracks whether any activity of this process is started. A static helper checks
 * whether the separate "com.baidu.vrbrowser.unity" process is visible.
 */
package com.baidu.vrbrowser;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.basemodule.heartbeat.HeartbeatService;
import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.basemodule.zeus.ZeusService;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.ui.mine.DeviceInfoPresenter;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.StartupHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.hlsserver.HLSLocalServer;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MyApplication extends BaseApplication {
	private static final String TAG = "MyApplication";

	@Override
	public void onCreate() {
		super.onCreate();

		SupplyIdController.init();

		// Reporter is initialized before the first report call below, which depends on it.
		Reporter.getInstance().init(this);
		// Reported as a newly created process because this code runs only when the process itself
		// is created.
		RepoterProxy.reportAppStartUp(RepoterProxy.StartupMode.StartupMode_Active,
                RepoterProxy.ProcessType.ProcessType_CreateNewProcess, "", MyApplication.getCurProcessName(this),
                "", "");
		FileHelper.init();
		DownloadManager.getInstance().init();
		DBHelper.getInstance().init();
		DeviceInfoPresenter.getInstance().start();
		// The server is stored in a static field, so the started instance stays referenced for the
		// life of the process.
		hlsLocalServer = new HLSLocalServer(Const.videoSaveDir.getAbsolutePath(), Const.hlsLocalPort);
		try {
			hlsLocalServer.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// ZeusService is initialized before HeartbeatModels.init, which constructs the Zeus-backed
		// models and handlers.
		ZeusService.getInstance().init(this);
		HeartbeatService heartbeatService = HeartbeatService.getInstance();
		heartbeatService.init();
		// Sits between the heartbeat service's init and start, so the models and handlers exist
		// before the heartbeat begins.
		HeartbeatModels.init();
		heartbeatService.start();

		LogUtils.d(TAG, "启动上报，启动方式为创建新进程，启动次数+1");
		long currentTime = System.currentTimeMillis();
		// Both the cached-video report and the date write happen only when StartupHelper reports
		// the first start of the day.
		if (StartupHelper.isDailyFirstStartup(currentTime)) {
			// The long count from the database is narrowed to int for the report.
			RepoterProxy.reportCachedVideoCount(RepoterProxy.ClassifyCachedVideoCountTime.ClassifyCachedVideoCountTime_Startup, (int)DBHelper.getInstance().getCachedVideoCountInDB());

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateStr = simpleDateFormat.format(new Date(currentTime));
			// Stores the current date as year-month-day in the device's default time zone under
			// the daily start-up key.
			SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.keyDailySatrtupDate, dateStr);
		}

		// Defaults to true when the preference has never been set, so a fresh install reports
		// Wi-Fi-only caching as enabled.
		boolean isWifiCacheChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
		RepoterProxy.reportCacheOfflineWifiEnableStatus(isWifiCacheChecked);

		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

			}

			@Override
			public void onActivityStarted(Activity activity) {
				// Counts started activities in this process; for example, A started gives 1, B
				// started gives 2, and A stopped gives 1 while the app stays foreground.
				activityCount++;
				isForeground = true;
			}

			@Override
			public void onActivityResumed(Activity activity) {

			}

			@Override
			public void onActivityPaused(Activity activity) {

			}

			@Override
			public void onActivityStopped(Activity activity) {
				activityCount--;
				// The app is treated as background only when the last started activity stops.
				if (activityCount == 0) {
					isForeground = false;
				}
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

			}

			@Override
			public void onActivityDestroyed(Activity activity) {

			}
		});
	}

	@Override
	public boolean isDebug() {
		return false;
	}
	@Override
	public void onTerminate() {
		// The download manager and heartbeat service are released before the superclass teardown.
		DownloadManager.getInstance().unInit();
		HeartbeatService.getInstance().unInit();
		super.onTerminate();
	}

	private static HLSLocalServer hlsLocalServer;

	private static int activityCount;
	/**
	 * Static and per process, so it reflects only this process's activities; for the unity process
	 * use is3DProcessForeground.
	 */
	private static boolean isForeground;

	public static boolean getAppIsForeground() {
		return isForeground;
	}

	/**
	 * Scans running app processes and returns true if the unity process has foreground or visible
	 * importance. A null process list gives false.
	 */
	public static boolean is3DProcessForeground(Context context) {
		boolean is3DProcessForeground = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
		if (processInfos != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo:processInfos) {
				String processName = processInfo.processName;
				if (processName != null && TextUtils.equals(processName, "com.baidu.vrbrowser.unity") &&
						(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ||
						 processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE)) {
					is3DProcessForeground = true;
				}
			}
		}

		LogUtils.i(TAG, "is3DProcessForeground: " + is3DProcessForeground);
		return is3DProcessForeground;
	}
}
