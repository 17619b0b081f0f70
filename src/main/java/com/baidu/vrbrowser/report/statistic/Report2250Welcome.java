/*
 * Reports welcome-page and splash-screen events under id 2250 while registered on the default
 * EventBus between init and unInit. Each handler runs on a background thread and passes
 * alternating key/value arguments to Reporter.
 */
package com.baidu.vrbrowser.report.statistic;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.Reporter;
import com.baidu.vrbrowser.report.events.WelcomePageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 *app welcome事件上报
 *
 */
public class Report2250Welcome extends ReportBase {
    private static final String TAG = "Report2250Welcome";

    @Override
    public void init() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWelcomeStart(WelcomePageEvent.WelcomeShow welcomeShow) {
        LogUtils.d(TAG, "WelcomeStart");
        // A welcome-page display is sent as the flag key "9" set to 1, with nothing read from the
        // event.
        Reporter.getInstance().report(2250,
                Integer.toString(9), 1);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onWelcomeBtnClick(WelcomePageEvent.WelcomeClick welcomeClick) {
        LogUtils.d(TAG, "WelcomeClick");
        // A welcome button click sets key "10" to 1 and sends the event's nMaxPage under key "14".
        Reporter.getInstance().report(2250,
                Integer.toString(10), 1,
                Integer.toString(14), welcomeClick.nMaxPage);
    }
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onSplashScreenShow(WelcomePageEvent.SplashScreenShow splashScreenShow) {
        LogUtils.d(TAG, "SplashScreenShow");
        // The splash user type goes under key "11", the same key onAppStartup in
        // Report2250AppStartup fills under 2250. Key "12" is set to 1 as the display flag.
        Reporter.getInstance().report(2250,
                Integer.toString(11), splashScreenShow.userType,
                Integer.toString(12), 1);
    }
}
