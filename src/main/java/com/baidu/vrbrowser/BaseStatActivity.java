/*
 * Tracks app usage sessions across every activity that extends this class and reports them through
 * RepoterProxy: startups, time spent in the app and on a 2D page, and Home, Back and Menu key
 * presses. All session state is static, so it is shared by every subclass instance. Each onPause
 * starts a 30-second timer. If the next onResume in any activity comes first, the timer is
 * cancelled and the session continues. If the timer fires, its message ends the session on the
 * handler's thread and reports the time used, and the next onResume reports a new startup.
 * onCreate registers screen-off and Home-key listeners, and onDestroy releases both.
 */
package com.baidu.vrbrowser;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.sw.library.app.BaseActivity;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.ScreenObserver;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseStatActivity extends BaseActivity {
    public static final String TAG = "BaseStatActivity";

    // 应用切到后台为true
    public static boolean isAppWentToBg = false;

    // 当前页面或者Dialog是否获得了焦点
    public static boolean isWindowFocused = false;

    // 标识当前 Activity 是否执行过 onBackPressed
    public static boolean isBackPressed = false;

    // 锁屏时为true
    public static boolean isLockScreen = false;

    // 主页面开始展示时间
    public static long mStartTime = 0;

    public static long fragmentStartTime = 0;
    public static long fragmentEndTime = 0;
    public static long fragmentPauseTime = 0;

    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Grace period in milliseconds between a pause and the end of a session. reportUseTimer also
     * subtracts it, because the session end is measured when the timer fires, not when the pause
     * happened.
     */
    private static long timerDuration = 30 * 1000;

    /**
     * True from onResume until the timer message ends the session. onResume reads it to decide
     * whether to start a new session or continue the current one.
     */
    private static boolean sessionAlive = false;
    static final int MSG_SESSION_END = 102;

    /**
     * Created with the no-argument constructor, so it posts to the Looper of the thread that first
     * loads this class. The TimerTask runs on the Timer's own thread and only sends a message
     * here. The session state is then changed on this handler's thread.
     */
    final static Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BaseStatActivity.MSG_SESSION_END:
                    Thread thread = Thread.currentThread();
                    long tid = thread.getId();
                    LogUtils.d(TAG, "handle timertask, session end and reportUserTimer,tid:" + tid);
                    sessionAlive = false;
                    reportUseTimer();
                default:
                    break;
            }
        }
    };

    /**
     * Index of the shown 2D page. -1 means none, and reportUseTimer reports only the values 0 to
     * 3.
     */
    public static int curFragmentId = -1;

    public static boolean isMainActivityCreated = false;
    private String strLocalClassName = null;
    private ScreenObserver mScreenObserver;
    static public boolean startFromPush = false;
    static public String notification = null;
    static public String notificationUrl = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only curFragmentId is read back from the saved state. The other flags written in
        // onSaveInstanceState are not restored here.
        if (savedInstanceState != null) {
            curFragmentId = savedInstanceState.getInt("curFragmentId");
        }

        this.strLocalClassName = this.getLocalClassName();

        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtils.d(TAG, "[xxx] onScreenOn");
            }

            @Override
            public void onScreenOff() {
                LogUtils.d(TAG, "[xxx] screen off calss name " + BaseStatActivity.this.strLocalClassName +
                        " isAppWentToBg = " + isAppWentToBg);
                // getLocalClassName gives the name relative to the package, so this containment
                // test matches the main activity's short name. Only the main activity sets
                // isLockScreen, which reportStartup later reads.
                if ("com.baidu.vrbrowser.ui.MainActivity".contains(BaseStatActivity.this.strLocalClassName)) {
                    LogUtils.d(TAG, "[xxx] onScreenOff");
                    isLockScreen = true;

                    if (!isAppWentToBg) {
                    }
                }

            }
        });

        // 注册Home键监听
        mHomeKeyClickReceiver = new HomeKeyBroadcastReceiver();
        // Registered once per instance. onDestroy unregisters it, so each onCreate must be paired
        // with an onDestroy.
        registerReceiver(mHomeKeyClickReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onStart() {
        LogUtils.d(TAG, "[xxx] onStart isAppWentToBg " + isAppWentToBg + " " + getLocalClassName());

        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isAppWentToBg", isAppWentToBg);
        outState.putBoolean("isWindowFocused", isWindowFocused);
        outState.putBoolean("isBackPressed", isBackPressed);
        outState.putBoolean("isLockScreen", isLockScreen);
        outState.putInt("curFragmentId", curFragmentId);
    }

    @Override
    protected void onStop() {
        super.onStop();

        LogUtils.d(TAG, "[xxx] onStop isWindowFocused = " + isWindowFocused + " "
                + getLocalClassName());
    }

    // 上报用户使用App的时长
    private static void reportUseTimer() {
        LogUtils.d(TAG, "report use time");
        fragmentEndTime = System.currentTimeMillis();
        long reportTimer = fragmentEndTime - fragmentStartTime - timerDuration;
        RepoterProxy.reportAppTotalTimeUsing(reportTimer / 1000);
        LogUtils.d(TAG, "[xxx]启动上报：一次App使用时长的数据上报，本次App使用时长为：" + reportTimer / 1000 + "s");

        int duration = (int) (reportTimer / 1000);
        LogUtils.d(TAG, "[xxx]  fragment id" + curFragmentId + " duration time: " + duration);
        // Page ids 0–3 are sent as 1–4. Any other id is only logged.
        if (curFragmentId >= 0 && curFragmentId <= 3) {
            RepoterProxy.reportApp2DPageTimeUsing(duration, curFragmentId + 1);
        } else {
            LogUtils.d(TAG, "invalid fragment id:" + curFragmentId);
        }
        // Cleared so that a stale start time cannot be reused if a report runs again before
        // onResume sets a new one.
        fragmentStartTime = 0;
        fragmentEndTime = 0;
    }

    /**
     * A push-launched start is reported as a notification startup, and the notification fields are
     * cleared after one use. Any other start is reported as active, with the lock-screen type if
     * the screen went off during the last session.
     */
    private void reportStartup() {
        LogUtils.d(TAG, "report start up ");

        if (startFromPush) {
            RepoterProxy.reportAppStartUp(RepoterProxy.StartupMode.StartupMode_Notification,
                    RepoterProxy.ProcessType.ProcessType_BackgroundToForeground,
                    "",
                    getCurProcessName(this),
                    notification,
                    notificationUrl);
            notification = null;
            notificationUrl = null;
        } else {
            RepoterProxy.reportAppStartUp(RepoterProxy.StartupMode.StartupMode_Active,
                    isLockScreen ? RepoterProxy.ProcessType.ProcessType_LockScreen : RepoterProxy.ProcessType.ProcessType_BackgroundToForeground,
                    "",
                    getCurProcessName(this),
                    "",
                    "");
        }

        // Reset here so that only the first startup after a push counts as notification-driven.
        startFromPush = false;
    }

    private void applicationWillEnterForeground() {
    }

    /**
     * Releases the screen observer and the Home-key receiver that onCreate set up.
     */
    protected void onDestroy() {
        super.onDestroy();
        mScreenObserver.stopScreenStateUpdate();
        unregisterReceiver(mHomeKeyClickReceiver);
    }

    /**
     * Reuses the Timer and task if they still exist. Otherwise it builds new ones, because
     * onResume cancels and nulls them and a cancelled Timer cannot schedule again.
     */
    protected void onPause() {
        if (timer == null)
            timer = new Timer();
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Thread thread = Thread.currentThread();
                    long tid = thread.getId();
                    LogUtils.d(TAG, "timer task come, tid:" + tid);
                    Message message = new Message();
                    message.what = MSG_SESSION_END;
                    handler.sendMessage(message);
                }
            };
        }

        // Timer.schedule throws IllegalStateException if the task is already scheduled or
        // cancelled, for example after two pauses without a resume in between. The empty catch
        // absorbs that.
        try {
            if (timer != null) {
                LogUtils.d(TAG, "timer:start timer:" + timerDuration);
                timer.schedule(timerTask, timerDuration);
            }
        } catch (Exception e) {
        }

        super.onPause();
    }

    /**
     * hasTimer is true only if a pause happened earlier in this process. A resume within 30 s
     * cancels the pending end, so sessionAlive stays true and the session continues.
     */
    protected void onResume() {
        boolean hasTimer = false;
        if (timer != null) {
            LogUtils.d(TAG, "timer:cancel");
            hasTimer = true;
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
            // Handles the case where the timer has fired but its message has not run yet. The
            // message is removed and the session is ended here instead, so the usage report is
            // sent once and before the new session starts.
            if (handler.hasMessages(MSG_SESSION_END)) {
                handler.removeMessages(MSG_SESSION_END);
                sessionAlive = false;
                reportUseTimer();
            }
        }

        if (!sessionAlive) {
            LogUtils.d(TAG, "退出超过30s, report startup");
            // session不存在情况下，说明退出超过30s，上报启动
            if (hasTimer) {
                reportStartup();
            }

            //嵌入点:记录App的启动时间点
            fragmentStartTime = System.currentTimeMillis();
        }
        // Cleared after reportStartup has used it, so a lock-screen startup is reported only once.
        isLockScreen = false;

        super.onResume();
        // Set last, so the checks above still see the session state as it was before this resume.
        sessionAlive = true;
    }

    private HomeKeyBroadcastReceiver mHomeKeyClickReceiver;

    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals accepts a null reason, so broadcasts without the reason extra
                // simply do not match.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // 嵌入点: home键被点击时的事件上报
                    if (MyApplication.getAppIsForeground()) {
                        RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Home);
                    }
                }
            }
        }
    }

    protected boolean isMainActivity() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // isMainActivity returns false here. A subclass returns true to keep its back presses from
        // setting the shared flag.
        if (!isMainActivity()) {
            isBackPressed = true;
        }

        LogUtils.d(TAG, "onBackPressed " + isBackPressed + getLocalClassName());

        super.onBackPressed();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtils.d(TAG, "onWindowFocusChanged = " + hasFocus + ", isBackPressed = " + isBackPressed + ", "
                + getLocalClassName());
        isWindowFocused = hasFocus;
        // A focus loss caused by a back press is not counted. The flag is consumed and
        // isWindowFocused stays true.
        if (isBackPressed && !hasFocus) {
            isBackPressed = false;
            isWindowFocused = true;
        }
        super.onWindowFocusChanged(hasFocus);
    }

    @SuppressWarnings("deprecation")
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = null;
        ActivityManager activityManager = (ActivityManager) this
                .getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null && activityManager.getRunningAppProcesses() != null) {
            List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = activityManager
                    .getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessInfos) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }
        }
        return processName;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses are reported only while the app counts as foreground. Every key is still
        // passed to the superclass.
        if (MyApplication.getAppIsForeground()) {
            // 嵌入点：物理按钮被点击事件的上报
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Back);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Menu);
                    break;
                default:
                    LogUtils.d(TAG, "没有匹配的");
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

}
