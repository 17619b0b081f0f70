/*
 * Base activity that tracks usage sessions and posts timing and statistics events on the event
 * bus. Pausing arms a wakeup alarm 30 s ahead. MSG_SESSION_END on the shared handler ends the
 * session, reports use time minus that delay, and posts an exit event. onResume cancels the alarm
 * and runs any queued session end. If no session is active it starts one, and it reports a startup
 * only when an alarm had been armed. Static fields shared by all instances hold the session
 * clocks, the current page id and pending push-click data. Back, menu and home presses are
 * reported too, and session state is saved when the whole app goes to the background.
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

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.base.BaseActivity;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationModel;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.localvideo.LocalVideoManager;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.PushEvents;
import com.baidu.vrbrowser.report.events.ReportEvents;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.application.AppState;
import com.baidu.vrbrowser2d.ui.share.ShareModel;
import com.baidu.vrbrowser2d.utils.StatHelper;
import com.tencent.tauth.Tencent;

import org.greenrobot.eventbus.EventBus;

public class StatisticActivity extends BaseActivity {
    public static final String TAG = "BaseStatActivity";
    public static final int MSG_SESSION_END = 102;
    public static long nowMillis = 0;
    /**
     * Wall-clock millis; zero means no session has started, and then reportUseTime returns without
     * reporting.
     */
    public static long sessionStartMillis = 0;
    public static long foregroundStartMillis = 0;
    /**
     * -1 means no page; reports use curFragmentId + 1 as the page id, and the value survives
     * activity recreation through the saved instance state.
     */
    public static int curFragmentId = -1;
    public static boolean startupFlag = false;

    public static boolean pendingPushClick = false; //刚启动的时候的推送点击
    /**
     * These two travel with pendingPushClick and are cleared together once reportPushStartup has
     * reported them.
     */
    public static String pushContent = null;
    public static String pushUri = null;

    /**
     * Time in the background before a session ends; a timer-driven reportUseTime subtracts it
     * again, since none of it was use.
     */
    private static long TIMER_DELAY_MILLIS = 30 * 1000L;
    private static AlarmManager alarmManager;
    private static PendingIntent pendingIntent;
    /**
     * True from the end of onResume until the session-end message is handled; onResume starts a
     * new session only while it is false.
     */
    private static boolean inSession = false;
    /**
     * When set, onPause arms no alarm, so hasTimer stays false on the next resume and the current
     * session simply continues.
     */
    protected static boolean timerDisabled = false;

    private HomeKeyReceiver homeReceiver = null;

    /**
     * The no-argument Handler binds to the looper of the thread that initializes this class.
     */
    public final static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SESSION_END:
                    Thread thread = Thread.currentThread();
                    long tid = thread.getId();
                    Logger.debug(TAG, "handle timertask, session end and reportUserTimer,tid:" + tid);
                    inSession = false;
                    // false marks a timer-driven end, so the 30 s wait is deducted from each
                    // reported duration.
                    reportUseTime(false);
                    EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(1));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(alarmManager == null) {
            alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        }

        if(savedInstanceState != null)
        {
            curFragmentId = savedInstanceState.getInt("curFragmentId");
            Logger.debug(TAG, "onCreate curFragmentId:" + curFragmentId);
        }

        homeReceiver = new HomeKeyReceiver();
        // Home presses are seen through the close-system-dialogs broadcast, whose reason extra is
        // "homekey"; the receiver is registered per instance and unregistered in onDestroy.
        registerReceiver(homeReceiver,new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("curFragmentId", curFragmentId);
        Logger.debug(TAG, "onSaveInstanceState curFragmentId:" + curFragmentId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeReceiver);//取消监听
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        String reasonExtraName = "reason";
        String homeReasonValue = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
                String reason = intent.getStringExtra(reasonExtraName);
                if (TextUtils.equals(reason, homeReasonValue)) {
                    // Only a home press while the app is in the foreground counts.
                    if (AppState.getInstance().isForeground()) {
                        EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Home));
                    }
                }

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys are reported only in the foreground, and the superclass still gets every key, so
        // back keeps working.
        if (AppState.getInstance().isForeground()) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Back));
                    break;
                case KeyEvent.KEYCODE_MENU:
                    EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn.PhysicalBtn_Menu));
                    break;
                default:
                    Logger.debug(TAG, "没有匹配的");
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        try {
            // An earlier alarm is canceled first so that only one session-end alarm is pending at
            // a time.
            if (alarmManager != null && pendingIntent != null) {
                alarmManager.cancel(pendingIntent);
            }

            if (!timerDisabled) {
                Intent intent = new Intent(getApplicationContext(), AlarmReceiver.class);
                intent.setAction(AlarmReceiver.ALARM_ACTION);
                pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, 0);
                // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
                // device, so the session ends 30 s after the pause even with the screen off.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + TIMER_DELAY_MILLIS, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ConfigManager.getInstance().putLong(PrefKeys.lastActiveActionTimestamp, System.currentTimeMillis());
        super.onPause();
    }

    @Override
    protected void onResume() {
        StatHelper.clearSessionState();
        boolean hasTimer = false;
        try {
            // A non-null pendingIntent means onPause armed an alarm, which may already have fired.
            if (alarmManager != null && pendingIntent != null) {
                hasTimer = true;
                alarmManager.cancel(pendingIntent);
                pendingIntent = null;
                // A session end that fired but is still queued is handled now, before the check below.
                if (handler.hasMessages(MSG_SESSION_END)) {
                    handler.removeMessages(MSG_SESSION_END);
                    handler.handleMessage(handler.obtainMessage(MSG_SESSION_END));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        long currentTimeStamp = System.currentTimeMillis();
        ConfigManager.getInstance().putLong(PrefKeys.lastActiveActionTimestamp, currentTimeStamp);
        // Back within 30 s: the alarm is canceled before it fires, inSession is still true and the
        // session continues. Back after the session-end message has run: inSession is false and
        // hasTimer is true, so a startup is reported and the clocks restart. First launch: no
        // alarm, so the clocks are set without a startup report.
        if (!inSession) {
            Logger.debug(TAG, "退出超过30s, report startup");
            if (hasTimer)
            {
                reportStartup();
                AppContextHolder.setProcessUseStartMillis(System.currentTimeMillis());
                LocalVideoManager.getInstance().resetSearched();//新启动设置为没有搜索过
            }
            sessionStartMillis = currentTimeStamp;
            foregroundStartMillis = sessionStartMillis;
        }

        // Runs on every resume; reportPushStartup itself decides whether there is a push click to
        // report.
        reportPushStartup(1,
                ApplicationUtils.AppRunState.toString(ApplicationUtils.getStartupState(this)));

        super.onResume();
        // Set only after the checks above, so this resume's own session is not mistaken for an
        // older one.
        inSession = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // onStop also runs when moving between this app's activities, so state is saved only when
        // the app as a whole has left the foreground.
        if (!AppState.getInstance().isForeground()) //如果真在后台
        {
            // The page id passed here is curFragmentId + 1, the same offset reportUseTime uses.
            StatHelper.saveSessionState(sessionStartMillis, foregroundStartMillis, AppContextHolder.getProcessUseStartMillis(), AppContextHolder.getProcessStartMillis(), curFragmentId + 1);
            CommonModelEntry.getInstance().getOnlineResourceManager().saveCache(OnlineResourceCache.CacheType.kALL, OnlineResourceCache.SaveSource.kAppBackgroud);
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two share request codes are forwarded to the share SDK; other results go just
        // to the superclass.
        if (ShareModel.QQ_SHARE_REQUEST_CODE == requestCode || ShareModel.QZONE_SHARE_REQUEST_CODE == requestCode) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }
    public static void reportUseTime(boolean fromForeground) {
        // Zero start times mean no session has begun, for example when the message runs before any
        // onResume, so nothing is reported.
        if (sessionStartMillis == 0 || foregroundStartMillis == 0) {
            return;
        }

        StatHelper.clearSessionState();

        Logger.debug(TAG, "report use time");
        nowMillis = System.currentTimeMillis();
        long duration = (nowMillis - sessionStartMillis);
        long durationForAppUse = (nowMillis - foregroundStartMillis);
        long durationForProcess = (nowMillis - AppContextHolder.getProcessUseStartMillis());
        int reportSource = 1;
        if (!fromForeground) {
            // Example: session starts at 0, pause at 60 000, alarm at 90 000; duration is 90 000 -
            // 30 000 = 60 000 ms, reported as 60 s with source 2.
            duration -= TIMER_DELAY_MILLIS;
            durationForAppUse -= TIMER_DELAY_MILLIS;
            durationForProcess -= TIMER_DELAY_MILLIS;
            reportSource = 2;
        }

        if (fromForeground) {
            // Process lifetime is reported only on foreground calls, where no background wait has
            // to be deducted.
            long durationForProcessLife = nowMillis - AppContextHolder.getProcessStartMillis();
            if (durationForProcessLife > 0) {
                EventBus.getDefault().post(new ReportEvents.ProcessLiveEvent((int)(durationForProcessLife / 1000), reportSource));
                Logger.debug(TAG, "[xxx]启动上报：一次进程存活时长的数据上报，本次App使用时长为：" + durationForProcessLife / 1000 + "s");
            }
        }

        if (durationForProcess > 0) {
            EventBus.getDefault().post(new ReportEvents.ProcessUseEvent((int)durationForProcess / 1000, reportSource));
            Logger.debug(TAG, "[xxx]启动上报：一次进程使用时长的数据上报，本次App使用时长为：" + durationForProcess / 1000 + "s");
        }

        if (durationForAppUse > 0) {
            EventBus.getDefault().post(new ReportEvents.ForegroundUseTimeEvent((int)durationForAppUse / 1000, reportSource));
            Logger.debug(TAG, "[xxx]启动上报：一次App使用时长的数据上报，本次App使用时长为：" + durationForAppUse / 1000 + "s");
        }
        int durationInSeconds = (int) (duration / 1000);
        Logger.debug(TAG, "[xxx]  fragment id" + curFragmentId + " duration time: " + durationInSeconds);
        // A page report needs a valid page and at least one whole second; 999 ms becomes 0 and is
        // skipped.
        if (curFragmentId >= 0 && durationInSeconds > 0) {
            int singlePageReportSource = fromForeground ? 1 : 2;
            int pageId = curFragmentId + 1;
            EventBus.getDefault().post(new ReportEvents.PageUseEvent(pageId, durationInSeconds, singlePageReportSource));
        } else {
            Logger.debug(TAG, "invalid fragment id:" + curFragmentId);
        }

        // Restarting all three clocks at the same moment makes the next report count only the time
        // after this one.
        sessionStartMillis = nowMillis;
        foregroundStartMillis = nowMillis;
        AppContextHolder.setProcessUseStartMillis(nowMillis);
    }

    /**
     * Called only from onResume, when a new session begins after an armed alarm.
     */
    private void reportStartup() {
        Logger.debug(TAG, "report start up ");
        EventBus.getDefault().post(new AppStartupEvent(
                AppStartupEvent.START_UP_ACTIVE,
                AppStartupEvent.BACKGROUND_TO_FOREGROUND,
                "",
                ProcessUtils.getCachedProcessName(),
                "",
                "",
                ApplicationUtils.AppRunState.toString(ApplicationUtils.getStartupState(this)))
        );
    }

    // 上报由推送点击带来的启动
    public static void reportPushStartup(int processmode, String type) {
        Logger.debug(TAG, "report start up from push");

        // A click noted at launch comes first and is consumed so that it is reported once, with
        // source 1; otherwise the push service's current clicked item, if there is one, is
        // reported with source 2.
        if (pendingPushClick) {
            EventBus.getDefault().post(new PushEvents.PushReportEvent(processmode, pushContent, pushUri, ProcessUtils.getCachedProcessName(), type, 1));
            pushContent = null;
            pushUri = null;
            pendingPushClick = false;
        } else {
            PushNotificationModel.PushItem item = ModelEntry.getInstance().getPushService().getCurrentClickedBVRPNItem(true);
            if (item != null) {
                EventBus.getDefault().post(new PushEvents.PushReportEvent(processmode, item.content, item.uri, ProcessUtils.getCachedProcessName(), type, 2));
            }
        }
    }

}
