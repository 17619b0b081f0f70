/*
 * Tracks usage sessions and reports statistics through the event bus. Pausing arms a shared
 * 30-second elapsed-time alarm; resuming cancels it, and if the session was marked ended
 * meanwhile, it reports a background-to-foreground startup and restarts the timing clocks. Session
 * end runs in the static handler, which reports page and total use time with the alarm wait
 * subtracted and posts an exit event. All timing and session state is static, so every subclass
 * instance shares one session.
 */
package com.baidu.vrbrowser2d.ui.base;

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
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.AppTimeUsingEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser2d.application.PresenterManager;
import com.baidu.vrbrowser2d.ui.share.ShareModel;
import com.baidu.vrbrowser2d.utils.UseTimeAnalysisHelper;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

public class BaseStatActivity extends BaseActivity {
    public final static String TAG = "BaseStatActivity";

    /**
     * Message code that ends the session; handled below and also replayed directly from onResume.
     */
    public final static int MSG_SESSION_END = 102;

    /**
     * Wall-clock millisecond marks: fragmentStartTime times the current page and appUseStartTime
     * the whole use span; both reset to now after each report.
     */
    public static long fragmentEndTime = 0;
    public static long fragmentStartTime = 0;

    public static long appUseStartTime = 0;

    /**
     * Index of the current page, -1 for none; reports shift it by one, so index 0 becomes page id
     * 1.
     */
    public static int curFragmentId = -1;

    //设置四个外部参数，用于统计 AppStart 事件时使用
    public static boolean isMainActivityCreated = false;
    /**
     * 标记是否从Push进来的
     */
    public static boolean startFromPush = false;
    /**
     * 外部参数，用于启动统计
     */
    public static String notification = null;
    /**
     * 外部参数，用于启动统计
     */
    public static String notificationUrl = null;

    /**
     * Milliseconds from pause until the session-end alarm fires; also subtracted from durations
     * reported from the background.
     */
    private static long timerDuration = 30 * 1000;
    //记录应用中是否有已经显示的activity，如果有那么不会发送退出事件
    private static boolean sessionAlive = false;
    private static AlarmManager sAlarmManager;
    /**
     * One pending alarm shared by all activities, so a pause in one screen followed by a resume in
     * the next cancels it before it fires.
     */
    private static PendingIntent sPendingIntent;

    // app已经退出 if true
    protected static boolean appAlreadyExited = false;

    /**
     * The no-argument constructor binds this handler to the looper of the thread that first loads
     * the class.
     */
    public static final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SESSION_END:
                    Thread thread = Thread.currentThread();
                    long tid = thread.getId();
                    LogUtils.d(TAG, "handle timertask, session end and reportUserTimer,tid:" + tid);
                    //超过时间，session不是alive状态了,new session start
                    sessionAlive = false;
                    //上报使用时间
                    reportUseTimer(false);
                    // 用户结束session
                    EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(1));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sAlarmManager == null) {
            sAlarmManager = ((AlarmManager) getSystemService(Context.ALARM_SERVICE));
        }

        // Restores the page index saved by onSaveInstanceState so the next report uses the right
        // page after recreation.
        if (savedInstanceState != null) {
            curFragmentId = savedInstanceState.getInt("curFragmentId");
            LogUtils.d(TAG, "onCreate curFragmentId:" + curFragmentId);
        }
        //注册home广播
        mHomeKeyClickReceiver = new HomeKeyBroadcastReceiver();
        // Each instance registers its own receiver here and unregisters it in onDestroy, so the
        // two calls must stay paired.
        registerReceiver(mHomeKeyClickReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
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
        //注销home广播
        unregisterReceiver(mHomeKeyClickReceiver);
    }

    /**
     * Posts a statistic for back and menu only while the app is in the foreground, and always
     * passes the key on to default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //防止每个界面都需要重复添加这个监听，所以放在BaseStatActivity里面监听处理
        if (PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Back));
                    break;
                case KeyEvent.KEYCODE_MENU:
                    EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Menu));
                    break;
                default:
                    LogUtils.d(TAG, "没有匹配的");
                    break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 切到后台时设置定时器，超过 timerDuration 后触发 AlarmReceiver
     */
    @Override
    protected void onPause() {
        //如果有计时任务的话，那么直接去掉
        if (sPendingIntent != null) {
            sAlarmManager.cancel(sPendingIntent);
        }

        //防止app退出后，发送两次Exit数据，上报两次exit
        if (!appAlreadyExited) {
            // Built on each pause with request code 0 and stored statically, so any activity's
            // resume can cancel it.
            Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
            intent.setAction(AlarmReceiver.sAlarmActionOfAppToBackgroundOfMainProcess);

            sPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
            sAlarmManager.set(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + timerDuration,
                    sPendingIntent
            );
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // 清除后台退出时的使用信息
        UseTimeAnalysisHelper.clearUseTime();

        // True when an alarm was pending, meaning the app is returning from a pause rather than
        // making its first resume.
        boolean hasTimer = false;
        //如果有计时任务的话，那么直接去掉
        if (sPendingIntent != null) {
            hasTimer = true;
            sAlarmManager.cancel(sPendingIntent);
            sPendingIntent = null;
            // A session end that fired but is still queued is handled now, before the check below.
            if (handler.hasMessages(MSG_SESSION_END)) {
                handler.removeMessages(MSG_SESSION_END);
                handler.handleMessage(handler.obtainMessage(MSG_SESSION_END));
            }
        }
        // Example: after a pause with no resume for 30 s, the alarm ends the session; the next
        // resume finds it dead with a pending reference, so it reports startup and restarts both
        // clocks. On the first resume no alarm exists, so only the clocks start.
        if (!sessionAlive) {
            //会话已结束，上报启动并重新刷新各个时长数据
            LogUtils.d(TAG, "退出超过30s, report startup");
            if (hasTimer) {
                reportStartup();
            }
            fragmentStartTime = System.currentTimeMillis();
            appUseStartTime = fragmentStartTime;
        }
        super.onResume();
        //幂等操作
        sessionAlive = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Records only when the whole app has left the foreground, so moving between its own
        // screens saves nothing.
        if (!PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
            // 应用在后台时，记录当前使用时间
            UseTimeAnalysisHelper.recordCurrentUseTime(fragmentStartTime, appUseStartTime, curFragmentId + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (ShareModel.QQ_SHARE_REQUEST_CODE == requestCode || ShareModel.QZONE_SHARE_REQUEST_CODE == requestCode) {
            //交给 Tencent SDK 处理回调
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    /**
     * When called from the background, it subtracts timerDuration because the alarm fires that
     * long after the pause. Example: page started at 0 ms and reported at 90000 ms gives 90000 − 0
     * − 30000 = 60000 ms, posted as 60 s. Non-positive totals, negative page indices and pages
     * under one second are not posted.
     */
    public static void reportUseTimer(boolean reportFromForeground) {
        // 清除应用在后台期间的时间信息
        UseTimeAnalysisHelper.clearUseTime();
        LogUtils.d(TAG, "report use time");

        fragmentEndTime = System.currentTimeMillis();
        long curDuration;
        long appUseDuration;
        //从后台上报时扣除等待的超时时间
        if (!reportFromForeground) {
            curDuration = (fragmentEndTime - fragmentStartTime
                    - timerDuration);
            appUseDuration = fragmentEndTime - appUseStartTime - timerDuration;
        } else {
            curDuration = (fragmentEndTime - fragmentStartTime);
            appUseDuration = (fragmentEndTime - appUseStartTime);
        }

        //统计总的页面使用时间
        if (appUseDuration > 0) {
            EventBus.getDefault().post(new AppTimeUsingEvent.TotalUsingTime((int) appUseDuration / 1000));
            LogUtils.d(TAG, "[xxx]启动上报：一次App使用时长的数据上报，本次App使用时长为：" + appUseDuration / 1000 + "s");
        }
        //统计单个页面使用时间
        int duration = (int) (curDuration / 1000);
        LogUtils.d(TAG, "[xxx]  fragment id" + curFragmentId + " duration time: " + duration);
        if (curFragmentId >= 0 && duration > 0) {
            //上报的页面 id 从 1 开始
            int pageId = curFragmentId + 1;
            EventBus.getDefault().post(new AppTimeUsingEvent.SinglePageUsingTime(pageId, duration));
        } else {
            LogUtils.d(TAG, "invalid fragment id:" + curFragmentId);
        }

        // Both clocks restart at report time, so the next report covers only later use.
        fragmentStartTime = fragmentEndTime;
        appUseStartTime = fragmentEndTime;
    }


    /**
     * A push launch reports its notification extras once and then clears them; both branches clear
     * startFromPush, so later resumes report as active starts.
     */
    private void reportStartup() {
        LogUtils.d(TAG, "report start up ");
        if (startFromPush) {
            EventBus.getDefault().post(new AppStartupEvent(
                            AppStartupEvent.START_UP_FROM_NOTIFICATION,
                            AppStartupEvent.BACKGROUND_TO_FOREGROUND,
                            "",
                            ProcessUtils.getCurrentProcessName()
                            , notification, notificationUrl,
                            ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(this))
                    )
            );
            // 不保存之前的值，后续activity后就不再显示
            notification = null;
            notificationUrl = null;
        } else {
            EventBus.getDefault().post(
                    new AppStartupEvent(
                            AppStartupEvent.START_UP_ACTIVE,
                            AppStartupEvent.BACKGROUND_TO_FOREGROUND,
                            "",
                            ProcessUtils.getCurrentProcessName(),
                            "",
                            "",
                            ApplicationUtils.AppRunState.toString(ApplicationUtils.getAppRunStateByVersionCode(this))
                    )
            );
        }
        startFromPush = false;
    }

    //自定义一个广播接收器
    private HomeKeyBroadcastReceiver mHomeKeyClickReceiver = null;

    /**
     * Receives every close-system-dialogs broadcast, but posts a home-button statistic only when
     * the reason is the home key and the app is in the foreground.
     */
    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    //只有应用在前台生效的情况下，才会执行这里。
                    if (PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
                        EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Home));
                    }
                }
            }
        }
    }
}
