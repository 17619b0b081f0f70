/*
 * Base activity that times usage sessions and reports statistics. onPause schedules an alarm
 * broadcast 30 s ahead. The handler's MSG_SESSION_END path marks the session dead and reports use
 * time and an exit. onResume cancels the alarm; if a session end was handled in the meantime, it
 * reports a startup and restarts the timers. The timing state lives in static fields shared by
 * every instance, so all subclasses feed one session. Home, back and menu presses are reported
 * while the app is in the foreground, and QQ share results are handed to the Tencent SDK.
 */
package com.baidu.vrbrowser2d;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.sw.library.app.BaseActivity;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser2d.ui.AlarmReceiver;
import com.baidu.vrbrowser2d.ui.share.ShareModel;
import com.baidu.vrbrowser2d.utils.UseTimeAnalysisHelper;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

public class BaseStatActivity extends BaseActivity {
    public static final String TAG = "BaseStatActivity";

    public static final int MSG_SESSION_END = 102;
    /**
     * Fetched once in onCreate and shared by all instances; onPause and onResume rely on it being
     * set before they run.
     */
    private static AlarmManager sAlarmManager;
    /**
     * Non-null while an end-of-session alarm is scheduled; onResume treats that as proof the app
     * is returning from a pause.
     */
    private static PendingIntent sPendingIntent;
    /** 当前Fragment结束的时间 */
    public static long fragmentEndTime = 0;
    /** 当前Fragment开始的时间 */
    public static long fragmentStartTime = 0;
    /**
     * Start of the current usage span; reset when a new session starts in onResume and moved to
     * the report time after each reportUseTimer.
     */
    public static long appUseStartTime = 0;
    /**
     * Index of the page on screen, -1 when there is none; reports send it plus one, and a negative
     * value skips the per-page report.
     */
    public static int curFragmentId = -1;
    public static boolean isMainActivityCreated = false;
    public static boolean startFromPush = false;
    public static String notification = null;
    public static String notificationUrl = null;
    /** 点击home键，计时结束再次打开，计时时间大于该间隔，会重新触发启动策略，该间隔时间默认为30s  */
    private static long timerDuration = 30 * 1000;
    /**
     * True from onResume until the session-end message is handled; while it is true, returning
     * from a short pause keeps the running timers.
     */
    private static boolean sessionAlive = false;
    /**
     * When true, onPause schedules no alarm, so no session end follows that pause.
     */
    protected static boolean appAlreadyExited = false;
    /**
     * Ends the session: clears sessionAlive, reports use time with the 30 s alarm delay
     * subtracted, then reports an exit.
     */
    public static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SESSION_END: {
                    LogUtils.d(TAG, "handle timertask, session end and reportUserTimer,tid:" + Thread.currentThread().getId());
                    sessionAlive = false;
                    reportUseTimer(false);
                    RepoterProxy.reportExit(1);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    };
    private HomeKeyBroadcastReceiver mHomeKeyClickReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (sAlarmManager == null) {
            sAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        }

        if (null != savedInstanceState) {
            // getInt returns 0 when the key is absent, so a bundle saved without it sets the page
            // index to 0, not -1.
            curFragmentId = savedInstanceState.getInt("curFragmentId");
            LogUtils.d(TAG, "onCreate curFragmentId:" + curFragmentId);
        }

        // 注册receiver
        mHomeKeyClickReceiver = new HomeKeyBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Registered per instance and unregistered in onDestroy, so the two calls must stay
        // paired.
        registerReceiver(mHomeKeyClickReceiver, filter);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("curFragmentId", curFragmentId);
        LogUtils.d(TAG, "onSaveInstanceState curFragmentId:" + curFragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        unregisterReceiver(mHomeKeyClickReceiver);
    }

    /**
     * 监听home键
     */
    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                // TextUtils.equals tolerates a null reason, and the foreground check keeps dialog
                // closes while hidden from being counted.
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY) &&
                        PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
                    // 埋点上报
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Home);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        /* 埋点采集 */
        if (PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // 返回键
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Back);
                    break;
                case KeyEvent.KEYCODE_MENU:
                    // 菜单键
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Menu);
                    break;
                default:
                    //当前操作的按键没有匹配的
                    LogUtils.d(TAG, "没有匹配的");
                    break;
            }
        }
        // Reporting is only a side effect; the default key handling always runs.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Drops any earlier alarm so only one session-end timer is pending at a time.
        if (null != sPendingIntent) {
            sAlarmManager.cancel(sPendingIntent);
        }

        if (!appAlreadyExited) {
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.setAction(AlarmReceiver.sAlarmActionOfAppToBackgroundOfMainProcess);
            sPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
            //SystemClock.elapsedRealtime()是系统开机到现在经历的时间
            sAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + timerDuration, sPendingIntent);
        }

        super.onPause();
    }

    @Override
    protected void onResume() {

        UseTimeAnalysisHelper.clearUseTime();

        boolean hasTimer = false;
        // A stored intent means this resume follows a pause of this or another instance.
        if (null != sPendingIntent) {
            hasTimer = true;
            sAlarmManager.cancel(sPendingIntent);
            sPendingIntent = null;
            // A session end that fired but is still queued is handled now, before the check below.
            if (handler.hasMessages(MSG_SESSION_END)) {
                handler.removeMessages(MSG_SESSION_END);
                // The queued copy is removed before the direct call, so the same session end is
                // not reported twice.
                handler.handleMessage(handler.obtainMessage(MSG_SESSION_END));
            }
        }

        // Example: a pause at t=0, a session end handled at t=30 s and a resume at t=40 s report a
        // startup and reset both start times. A resume at t=20 s finds sessionAlive still true, so
        // timing simply continues. On first launch hasTimer is false, so only the timers start.
        if (!sessionAlive) {
            LogUtils.d(TAG, "退出超过30s, report startup");
            if (hasTimer) {
                reportStartup();
            }
            fragmentStartTime = System.currentTimeMillis();
            appUseStartTime = fragmentStartTime;
        }

        super.onResume();

        // Set last, so the check above sees the state left by the previous pause.
        sessionAlive = true;
    }

    @Override
    protected void onStop() {
        // Recording happens only once the whole app is in the background, not when it switches
        // between its own activities.
        super.onStop();
        //判断Application是否切换到后台，进行上报操作
        if (!PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
            /** app进入后台后，处理专门上报数据的一些杂项 */
            UseTimeAnalysisHelper.recordCurrentUseTime(fragmentStartTime, appUseStartTime, curFragmentId + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ / QQ空间分享的返回结果
        if (ShareModel.QQ_SHARE_REQUEST_CODE == requestCode
                || ShareModel.QZONE_SHARE_REQUEST_CODE == requestCode) {
            // The listener is null, so this call only passes the result data to the SDK.
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    /** 上报App使用时长及当前page的停留时长 */
    public static void reportUseTimer(boolean reportFromForeground) {
        UseTimeAnalysisHelper.clearUseTime();
        LogUtils.d(TAG, "report use time");

        fragmentEndTime = System.currentTimeMillis();

        long fragmentReportTime;
        long appTimeUsing;

        // When called from the handler, the session ended 30 s after the pause, so that wait is
        // subtracted. Example: a start of 1,000,000 ms and an end of 1,100,000 ms give 100,000 -
        // 30,000 = 70,000 ms, reported as 70 s.
        if (!reportFromForeground) {
            //从后台返回
            fragmentReportTime = (fragmentEndTime - fragmentStartTime) - timerDuration;
            appTimeUsing = (fragmentEndTime - appUseStartTime) - timerDuration;
        } else {
            //不从后台返回
            fragmentReportTime = fragmentEndTime - fragmentStartTime;
            appTimeUsing = fragmentEndTime - appUseStartTime;
        }

        //上报App使用时长
        if (appTimeUsing > 0) {
            //大于0则上报
            EventBus.getDefault().post(new AppTimeUsingEvent((int) appTimeUsing / 1000,
                    AppTimeUsingEvent.MSG_TYPE_TOTAL_TIME));
            LogUtils.d(TAG, "[xxx]启动上报：一次App使用时长的数据上报，本次App使用时长为：" + (appTimeUsing / 1000) + "s");
        }
        //上报单个页面的停留时长
        int duration_time = (int) (fragmentReportTime / 1000);
        LogUtils.d(TAG, "[xxx]  fragment id" + curFragmentId + " duration time: " + duration_time);
        // Ids are shifted by one when sent, so index 0 is reported as page 1.
        if (curFragmentId >= 0 && duration_time > 0) {
            int fragmentId = curFragmentId + 1;
            EventBus.getDefault().post(new AppTimeUsingEvent(fragmentId, duration_time,
                    AppTimeUsingEvent.MSG_TYPE_SINGLE_PAGE_TIME));
        } else {
            LogUtils.d(TAG, "invalid fragment id:" + curFragmentId);
        }

        // Restarting both spans at the report time stops the next report from counting the same
        // time again.
        fragmentStartTime = fragmentEndTime;
        appUseStartTime = fragmentEndTime;
    }

    private void reportStartup() {
        LogUtils.d(TAG, "report start up ");
        // startFromPush and the notification fields are public static values read here to pick the
        // startup source.
        if (startFromPush) {
            EventBus.getDefault().post(new AppStartupEvent(AppStartupEvent.START_UP_FROM_NOTIFICATION,
                    AppStartupEvent.BACKGROUND_TO_FOREGROUND,
                    "",
                    ProcessUtils.getCurrentProcessName(),
                    notification,
                    notificationUrl,
                    ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(this))));
            // The fields are cleared after use, and startFromPush is reset in both branches, so a
            // later plain return is reported as an active start.
            notification = null;
            notificationUrl = null;
        } else {
            EventBus.getDefault().post(new AppStartupEvent(AppStartupEvent.START_UP_ACTIVE,
                    AppStartupEvent.BACKGROUND_TO_FOREGROUND,
                    "",
                    ProcessUtils.getCurrentProcessName(),
                    "",
                    "",
                    ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(this))));
        }
        startFromPush = false;
    }

}
