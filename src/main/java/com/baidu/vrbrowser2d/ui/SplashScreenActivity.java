/*
 * Shows a full-screen splash and then opens one next screen, chosen as the welcome screen, a start
 * ad or the main screen. Three conditions gate the early launch: a 1000 ms minimum delay, a
 * PreloadMessageEvent from the EventBus, and the welcome bitmap load (counted as done at once when
 * no welcome is needed). Each of the three callbacks checks the other two flags, launches if both
 * are set, and otherwise sets its own flag. A 3000 ms timer launches regardless, and
 * launchMainActivity runs its body only once, guarded by isFinished.
 */
package com.baidu.vrbrowser2d.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vr.vrplayer.VrPlayerSDK;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.common.eventsbus.PreloadMessageEvent;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.ImageLoaderTask;
import com.baidu.vrbrowser2d.BaseStatActivity;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.startad.StartAdActivity;
import com.baidu.vrbrowser2d.ui.welcome.WelcomeActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SplashScreenActivity extends BaseStatActivity
        implements ImageLoaderTask.ImageLoaderTaskObserver {

    private String TAG = getClass().getSimpleName();

    private static final int MIN_SPLASH_DISPLAY_TIME = 1000;
    private static final int MAX_SPLASH_DISPLAY_TIME = 3000;

    /**
     * These flags are static, so their values outlive a single instance of this activity within
     * the process. Only isFinished is set back to false, when a new task-root splash is created.
     */
    private static boolean isMinPostDelayRunnerTriggered = false;
    private static boolean isPreloadFinished = false;
    private static boolean isBitMapLoadFinish = false;
    private static boolean isFinished = false;

    private final Handler postDelayHandler = new Handler();

    private boolean bNeedShowWelcome = false;

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(bundle);
        // A splash that is not the task root finishes at once; when finish() is called in
        // onCreate, Android skips onStart, so no timers or EventBus registration happen for it.
        if (!isTaskRoot()) {
            finish();
        } else {
            // Reset here because the flag is static and a previous splash in the same process may
            // have left it true, which would block launchMainActivity.
            isFinished = false;
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            setContentView(R.layout.activity_splash_screen);
            ApplicationUtils.AppRunState eAppRunState = ApplicationUtils.getAppRunStateByVersionCode(this);
            if (eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall
                    || eAppRunState == ApplicationUtils.AppRunState.kAppRunStateFirstRunUpdate) {
                // The welcome screen needs both a first run (new install or update) and
                // getFirstStart() returning true.
                if (ImageLoaderTask.getInstance().getFirstStart()) {
                    bNeedShowWelcome = true;
                }
            }
            LogUtils.d(TAG, String.format("Is Need Show Welcome %b, ", bNeedShowWelcome));

            // debug模式检测
            if (BaseApplication.getSupplyID() < 10000) {
                VrPlayerSDK.setDebug(true);
            }

            if (bNeedShowWelcome) {
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                int nScreenWidth = dm.widthPixels;
                int nScreenHeight = dm.heightPixels;
                ImageLoaderTask.getInstance().setSlowPhone(nScreenHeight, nScreenWidth);
                ImageLoaderTask.getInstance().setRes(getResources());
                ImageLoaderTask.getInstance().setResId(R.drawable.welcome_panorama);
                ImageLoaderTask.getInstance().exec();
                // Registers this activity so bitmapInitFinish is called when the panorama bitmap
                // is ready.
                ImageLoaderTask.getInstance().attachObserver(this);
            } else {
                // No welcome means no bitmap to wait for, so this gate is opened immediately.
                isBitMapLoadFinish = true;
            }


            VrPlayerSDK.setAppKey("YOUR_APP_KEY");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        RepoterProxy.reportSplashScreenShow(ApplicationUtils.getAppRunStateByVersionCode(this).ordinal());
        // Registered here and unregistered in onStop, so onPreloadComplete is only delivered while
        // the activity is started.
        EventBus.getDefault().register(this);
        HeartbeatModels.sTopicIDListModel.preLoadLocalFileToMemCache(null);
        // Example: preload arrives at 400 ms with no welcome needed, so this runner sees both
        // flags true at 1000 ms and launches. If preload arrives at 1500 ms, this runner only sets
        // its flag and onPreloadComplete launches at 1500 ms.
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, String.format("minPostDelayRunnerTriggered isPreloadFinished %b, isMinPostDelayRunnerTriggered %b", isPreloadFinished, isMinPostDelayRunnerTriggered));
                if (isPreloadFinished && isBitMapLoadFinish) {
                    launchMainActivity();
                } else {
                    isMinPostDelayRunnerTriggered = true;
                }
            }
        }, MIN_SPLASH_DISPLAY_TIME);

        // Upper bound: fires at 3000 ms even if preload or the bitmap never completes.
        postDelayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, String.format("maxPostDelayRunnerTriggered"));
                launchMainActivity();
            }
        }, MAX_SPLASH_DISPLAY_TIME);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Drops both pending timers so they cannot fire after this activity is gone.
        postDelayHandler.removeCallbacksAndMessages(null);
        ImageLoaderTask.getInstance().detachObserver(this);
        super.onDestroy();
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreloadComplete(PreloadMessageEvent event) {
        LogUtils.d(TAG, String.format("onPreloadComplete received %s, isMinPostDelayRunnerTriggered %b, isPreloadFinished %b", event.message, isMinPostDelayRunnerTriggered, isPreloadFinished));
        // Launches only if the minimum delay has already passed and the bitmap is ready; otherwise
        // it records the preload as done for the other two callbacks to see.
        if (isMinPostDelayRunnerTriggered && isBitMapLoadFinish) {
            launchMainActivity();
        } else {
            isPreloadFinished = true;
        }
    }

    private void launchMainActivity() {
        // Either timer or either callback may reach here; the flag makes only the first call start
        // an activity.
        if (!isFinished) {
            Class classActivity;
            isFinished = true;

            // Priority order: welcome first, then the start ad if prepareAd() returns true,
            // otherwise the main activity.
            if (bNeedShowWelcome) {
                classActivity = WelcomeActivity.class;
            } else if (StartAdActivity.prepareAd()) {
                classActivity = StartAdActivity.class;
            } else {
                classActivity = MainActivity.class;
            }
            ImageLoaderTask.getInstance().detachObserver(SplashScreenActivity.this);
            final Intent intent = new Intent(SplashScreenActivity.this, classActivity);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void bitmapInitFinish(Bitmap bm) {
        LogUtils.d(TAG, String.format("CallBack bitmap w = %d, h = %d", bm.getWidth(), bm.getHeight()));
        // Same gate as the other callbacks, checking the preload and the minimum delay before
        // launching.
        if (isPreloadFinished && isMinPostDelayRunnerTriggered) {
            launchMainActivity();
        } else {
            isBitMapLoadFinish = true;
        }
    }
}
