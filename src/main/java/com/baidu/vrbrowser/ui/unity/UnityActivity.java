/*
 * Hosts the Unity VR player and bridges native Android code to the Unity scene object
 * "VRPresenter", to which it pushes strings with UnityPlayer.UnitySendMessage. onCreate registers
 * this activity with the video, home and Unity presenter singletons, listens for network,
 * close-system-dialogs and screen-off events, and then sends the scene startup paths; onDestroy
 * undoes those bindings and receivers. onPause and onResume share a static Timer, TimerTask and
 * sessionAlive flag, so a return within 30 seconds counts as the same session and a later return
 * reports a new startup. The remaining public methods either forward a request to a presenter,
 * model or download call, or send JSON data back to VRPresenter.
 */
package com.baidu.vrbrowser.ui.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.mobstat.StatService;
import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.HeartbeatModels;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser.ui.app.AppPresenter;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser.ui.common.model.OnModelLoadedListener;
import com.baidu.vrbrowser.ui.home.HomePresenter;
import com.baidu.vrbrowser.ui.mine.DeviceAdjust.GlassSelectActivity;
import com.baidu.vrbrowser.ui.mine.DeviceInfoPresenter;
import com.baidu.vrbrowser.ui.video.VideoPresenter;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser.utils.ScreenObserver;
import com.baidu.vrbrowser.utils.StackTraceHelper;
import com.baidu.vrbrowser2d.utils.UnityPerformanceHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.unity.GoogleUnityActivity;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unity 用 Activity
 */
public class UnityActivity extends GoogleUnityActivity implements
        UnityContract.View {

    /**
     * Taken from the runtime class, so a subclass logs under its own simple name.
     */
    private String TAG = getClass().getSimpleName();
    private HomeKeyBroadcastReceiver mHomeKeyClickReceiver = null;
    private UnityBroadcastReceiver mUnityBroadcastReceiver = null;
    /**
     * Set true only by the screen-off callback in this class; reportStartup reads it to choose the
     * lock-screen process type over background-to-foreground.
     */
    public static boolean isLockScreen = false;
    /**
     * Set true by onStop and on screen-off; the home-key receiver only logs while it is still
     * false.
     */
    public static boolean isAppWentToBg = false;
    private UnityContract.Presenter mPresenter;
    private ScreenObserver mScreenObserver;
    /**
     * Static, so the pending session-end timer is shared by every instance of this activity;
     * created in onPause and cancelled and nulled in onResume.
     */
    private static Timer timer;
    private static TimerTask timerTask;
    /**
     * Idle time in milliseconds after onPause before the session counts as ended.
     */
    private static long timerDuration = 30000;  // 30s
    /**
     * True from the end of onResume until a session-end message is handled; while it stays true,
     * onResume reports no startup.
     */
    private static boolean sessionAlive = false;
    /**
     * Sent by the timer task and also checked and removed by onResume when it is still queued.
     */
    static final int MSG_SESSION_END = 102;
    /**
     * The timer thread does not touch sessionAlive itself; it posts MSG_SESSION_END here, and the
     * flag is written on the looper of the thread that first initialised this class.
     */
    static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SESSION_END:
                    Thread currentThread = Thread.currentThread();
                    long tid = currentThread.getId();
                    LogUtils.d("UnityActivity", "handle timertask, session end and reportUserTimer,tid:" + tid);
                    UnityActivity.sessionAlive = false;
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle bundle) {
        LogUtils.d(TAG, "onCreate");

        super.onCreate(bundle);
        // 保持屏幕常亮
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //初始化性能监测模块
        UnityPerformanceHelper.getInstance().init();
        // These references let the presenters call back into this activity; onDestroy sets them
        // back to null so a finished activity is not held.
        VideoPresenter.getInstance().setUnityActivity(UnityActivity.this);
        HomePresenter.getInstance().setUnityActivity(UnityActivity.this);
        LogUtils.d(TAG, "onCreate bindUnityActivity! ");
        UnityPresenter.getInstance().bindUnityActivity(this);

        //注册动态广播
        IntentFilter intentFilter = new IntentFilter();
        // All three actions go to the same receiver, which checks the current network state
        // itself, so one change can produce more than one notification.
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mUnityBroadcastReceiver = new UnityBroadcastReceiver();
        registerReceiver(mUnityBroadcastReceiver, intentFilter);

        // The Home key is detected indirectly: the system sends ACTION_CLOSE_SYSTEM_DIALOGS with a
        // "reason" extra.
        mHomeKeyClickReceiver = new HomeKeyBroadcastReceiver();
        registerReceiver(mHomeKeyClickReceiver,
                new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        mScreenObserver = new ScreenObserver(this);
        // Screen-off is treated as going to the background, and it also marks the next startup
        // report as a lock-screen return.
        mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                LogUtils.d(TAG, "[xxx] onScreenOn");
            }

            @Override
            public void onScreenOff() {
                LogUtils.d(TAG, "[xxx] onScreenOff");
                isLockScreen = true;
                if (!isAppWentToBg) {
                    isAppWentToBg = true;
                }
            }
        });

        // Runs last, after the receivers are in place; it reads the "param" extra of the launching
        // intent.
        navScene();
    }

    /**
     * 当 Activity 可见时提供此回调
     */
    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    /**
     * The flag is set before super.onStop, and nothing in this class clears it.
     */
    protected void onStop() {
        isAppWentToBg = true;
        super.onStop();
    }

    @Override
    protected void onPause() {
        // 3D与2D事件时间阈值为30s，退出超过30s时报start，否者不报
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    Thread currentThread = Thread.currentThread();
                    long tid = currentThread.getId();
                    LogUtils.d(TAG, "timer task come, tid:" + tid);
                    Message message = new Message();
                    message.what = MSG_SESSION_END;
                    handler.sendMessage(message);
                }
            };
        }

        // Timer.schedule throws IllegalStateException when the task is already scheduled, as on a
        // second onPause with no onResume between; the empty catch keeps the first schedule
        // running.
        try {
            if (timer != null) {
                LogUtils.d(TAG, "timer:" + "start timer:" + timerDuration);
                timer.schedule(timerTask, timerDuration);
            }
        } catch (Exception e) {

        }

        // The Baidu statistics service is paused only for supply IDs of 10000 and above; the Umeng
        // agent is always paused.
        if (BaseApplication.getSupplyID() >= 10000) {
            StatService.onPause(this);
        }
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // hasTimer is true only when onPause ran since the last onResume, that is, when returning
        // from the background rather than launching for the first time.
        boolean hasTimer = false;
        if (timer != null) {
            hasTimer = true;
            LogUtils.d(TAG, "timer:" + "cancel");
            timer.cancel();
            timerTask.cancel();
            timer = null;
            timerTask = null;
            // A session end that fired but is still queued is handled now, before the check below.
            if (handler.hasMessages(MSG_SESSION_END)) {
                handler.removeMessages(MSG_SESSION_END);
                sessionAlive = false;
            }
        }
        // Worked cases: pause at 0 s and resume at 10 s cancels the timer, sessionAlive stays true
        // and nothing is reported; resume at 40 s finds it false and calls reportStartup(true); a
        // first launch has no timer and a false flag, so it calls reportStartup(false).
        if (!sessionAlive) {
            LogUtils.d(TAG, "退出超过30s, report startup");
            reportStartup(hasTimer);

        }

        if (BaseApplication.getSupplyID() >= 10000) {
            StatService.onResume(this);
        }
        MobclickAgent.onResume(this);
        super.onResume();
        // Set after super.onResume, so the next resume within 30 seconds of a pause skips the
        // startup report.
        sessionAlive = true;
    }

    /**
     * With include2D an extra report is sent under the fixed app package name; the second report
     * always uses the current process name, which may be null.
     */
    private void reportStartup(boolean include2D) {
        if (include2D) {
            RepoterProxy.reportAppStartUp(RepoterProxy.StartupMode.StartupMode_Active, isLockScreen ? RepoterProxy.ProcessType.ProcessType_LockScreen : RepoterProxy.ProcessType.ProcessType_BackgroundToForeground, "", "com.baidu.vrbrowser", "", "");
        }
        RepoterProxy.reportAppStartUp(RepoterProxy.StartupMode.StartupMode_Active, isLockScreen ? RepoterProxy.ProcessType.ProcessType_LockScreen : RepoterProxy.ProcessType.ProcessType_BackgroundToForeground, "", getCurProcessName(this), "", "");
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return 进程名
     */
    private String getCurProcessName(Context context) {

        // Finds this process by matching its pid against the running app processes; it returns
        // null when the service or the list is null or no entry matches.
        int pid = android.os.Process.myPid();

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        if (mActivityManager == null || mActivityManager.getRunningAppProcesses() == null)
            return null;
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {

            if (appProcess.pid == pid) {

                return appProcess.processName;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        // Unbinds from the presenters and the performance helper, then unregisters both receivers
        // from onCreate; each registered receiver must be unregistered once before
        // super.onDestroy.
        LogUtils.d("UnityActivity", "onDestroy");
        VideoPresenter.getInstance().setUnityActivity(null);
        HomePresenter.getInstance().setUnityActivity(null);

        UnityPresenter.getInstance().bindUnityActivity(null);

        UnityPerformanceHelper.getInstance().unInit();
        unregisterReceiver(mHomeKeyClickReceiver);
        unregisterReceiver(mUnityBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 当 Activity 已经存在，但是有在创建新的 Intent 传值到 Activity 的需求，就实现此回调
     *
     * @param intent 传给 Activity 的新数据
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see the new extras; the scene is not
        // switched here.
        setIntent(intent);
    }

    /**
     * 设备上的物理按键事件回调
     *
     * @param keyCode 键码
     * @param event   事件
     * @return 父类的处理结果
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown");

        // Back reports the button and then finishes through exit(); in every case the key is still
        // passed to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                LogUtils.d(TAG, "onKeyDown + KEYCODE_BACK");
                RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Back);
                exit();
                break;
            case KeyEvent.KEYCODE_MENU:
                LogUtils.d(TAG, "onKeyDown + KEYCODE_MENU");
                RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Menu);
                break;
            default:
                LogUtils.d(TAG, "onKeyDown no match");
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(UnityContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * 从 2D 通知到 3D
     */
    @Override
    public void onCommonNotificationFrom2DTo3D(String notifyMsg) {
        LogUtils.d(TAG, "onCommonNotificationFrom2DTo3D with msg: " + notifyMsg);
        // UnitySendMessage takes the target GameObject name, the method name on it and one string
        // argument.
        UnityPlayer.UnitySendMessage("VRPresenter", "onCommonNotificationFrom2DTo3D", notifyMsg);
    }

    /**
     * 打开眼镜配置页面, 由于调用该函数的是非UI线程，所以在该函数内部需要运行在UI线程中
     */
    public void launchGlassSetting() {
        LogUtils.d(TAG, "launchGlassSetting");
        // The activity is started on the UI thread of UnityPlayer.currentActivity; the isFromUnity
        // extra marks the launch as coming from this screen.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("isFromUnity", true);
                Intent intent = new Intent(UnityActivity.this, GlassSelectActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    public void exit() {
        LogUtils.d(TAG, "exit 3d");
        // Finishing on the UI thread returns RESULT_OK with a "3D" extra set to true to whichever
        // activity started this one for a result.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("3D", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Kept as a separate entry point; it simply pushes the installed-app JSON read from the
     * database.
     */
    public void getAppStoreList() {
        setAppStoreList();
    }

    public void setAppStoreList() {
        String json = DBHelper.getInstance().getInstalledAppJson();
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRAppStoreList", json);
    }

    /**
     * The window value is sent as text, for example "0.5", or "-1.0" when the window has no
     * override and follows the system brightness.
     */
    public void getScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        String screenBrightness = String.valueOf(lp.screenBrightness);
        LogUtils.d(TAG, "getScreenBrightness triggered screenBrightness is: " + screenBrightness);
        UnityPlayer.UnitySendMessage("VRPresenter", "OnGetScreenBrightness", String.valueOf(screenBrightness));
    }

    /**
     * Clamps the value: 1.7 becomes 1.0, -0.2 becomes -1.0 (no override, system brightness), and
     * values from 0 to 1 pass through unchanged.
     */
    public void setScreenBrightness(float screenBrightness) {
        if (screenBrightness > 1.0f) {
            screenBrightness = 1.0f;
        } else if (screenBrightness < 0) {
            screenBrightness = -1.0f;
        }
        LogUtils.d(TAG, "setScreenBrightness triggered screenBrightness is: " + screenBrightness);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = screenBrightness;
        getWindow().setAttributes(lp);
    }

    public void getWebList() {
        // A one-shot listener: it sends the hot-site list as JSON, using "[]" when the data is
        // null, and then removes itself from the shared model so later loads do not call it again.
        OnModelLoadedListener hotSiteModelListener = new OnModelLoadedListener() {
            @Override
            public void onLoadNewComplete(IModel model, String errorTips, List data) {
                if (data == null) {
                    data = new ArrayList<>();
                }
                Gson mGson = new Gson();
                updateWebList(mGson.toJson(data));

                HeartbeatModels.sHotSiteModel.removeListener(this);
            }
        };
        HeartbeatModels.sHotSiteModel.loadNewData(hotSiteModelListener);
    }

    public void updateWebList(String webList) {
        UnityPlayer.UnitySendMessage("VRPresenter", "updateWebList", webList);
    }

    /**
     * 获取视频列表
     */
    public void getVideoList() {
        LogUtils.d(TAG, "getVideoList triggered! ");
        VideoPresenter.getInstance().getVideoList();
    }

    public void getPanoramicList() {
        LogUtils.d(TAG, "getPanoramicList triggered! ");
        VideoPresenter.getInstance().getPanoramicList();
    }

    public void loadMoreVideoData() {
        LogUtils.d(TAG, "loadMoreVideoData triggered! ");
        VideoPresenter.getInstance().loadMoreVideoData(true);
    }

    public void loadMorePanoramicData() {
        LogUtils.d(TAG, "loadMorePanoramicData triggered! ");
        VideoPresenter.getInstance().loadMorePanoramicData(true);
    }

    public void loadNewVideoTagList(String tagName, String subTagName) {
        LogUtils.d(TAG, "loadNewVideoTagList tagName = " + tagName + " subTagName = " + subTagName);
        VideoPresenter.getInstance().loadNewVideoTagList(tagName, subTagName);
    }

    public void loadMoreVideoTagList(String tagName, String subTagName) {
        LogUtils.d(TAG, "loadMoreVideoTagList tagName = " + tagName + " subTagName = " + subTagName);
        VideoPresenter.getInstance().loadMoreVideoTagList(tagName, subTagName);
    }

    public void setNewVideoTagList(String videoTagList) {
        LogUtils.d(TAG, "setNewVideoTagList json = " + videoTagList);
        UnityPlayer.UnitySendMessage("VRPresenter", "setNewVideoTagList", videoTagList);
    }

    public void appendMoreVideoTagList(String videoTagList) {
        LogUtils.d(TAG, "appendMoreVideoTagList json = " + videoTagList);
        UnityPlayer.UnitySendMessage("VRPresenter", "appendMoreVideoTagList", videoTagList);
    }

    /**
     * Asynchronous; the reply is sent through setVideoTagListSize with the "data" integer from the
     * response, or with -1 when that field cannot be read or the download fails.
     */
    public void getVideoTagListSize(final String tagName, final String subTagName) {
        DownloadManager.getInstance().DownloadJson(APIList.getVideoTagListSizeAPIUrl(tagName, subTagName),
                new DownloadManager.OnCommonDownloadCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject responseJson) {
                        try {
                            int downloadTagSize = responseJson.getInt("data");
                            LogUtils.d(TAG, "getVideoTagListSize " + String.valueOf(downloadTagSize));
                            setVideoTagListSize(tagName, subTagName, downloadTagSize);
                        } catch (JSONException e) {
                            LogUtils.d(TAG, "getVideoTagListSize " + "-1");
                            e.printStackTrace();
                            setVideoTagListSize(tagName, subTagName, -1);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        setVideoTagListSize(tagName, subTagName, -1);
                    }
                });
    }

    /**
     * Builds {"tagName":…, "subTagName":…, "count":n} so the Unity side can match the count to the
     * tag pair it asked for.
     */
    public void setVideoTagListSize(String first, String second, int tagSize) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", first);
        jsonObject.addProperty("subTagName", second);
        jsonObject.addProperty("count", tagSize);
        UnityPlayer.UnitySendMessage("VRPresenter", "setVideoTagListSize", jsonObject.toString());
    }

    public void setSiteList(String data) {
        LogUtils.d(TAG, "setSiteList + " + data);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRWebHome", data);
    }

    public void setVideoList(String data) {
        LogUtils.d(TAG, "setVideoList + " + data);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRVideoList", data);
    }

    public void setPanoramicList(String data) {
        LogUtils.d(TAG, "setPanoramicList + " + data);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRPanoramicList", data);
    }

    /**
     * The JS file path and config file path are sent before any scene is shown; ShowVRScene is
     * sent only when the intent carries a "param" extra.
     */
    public void navScene() {
        UnityPlayer.UnitySendMessage("VRPresenter", "SetXBaseJSFilePath", Const.jsCloudFile);
        LogUtils.d(TAG, "SetXBaseJSFilePath + " + Const.jsCloudFile);

        UnityPlayer.UnitySendMessage("VRPresenter", "SetXBaseConfigFilePath", Const.xbaseConfigFilePath);
        LogUtils.d(TAG, "SetXBaseJSFilePath + " + Const.jsCloudFile);

        String param = getIntent().getStringExtra("param");

        LogUtils.d(TAG, String.format("navScene, %s", param));
        if (null != param) {
            UnityPlayer.UnitySendMessage("VRPresenter", "ShowVRScene", param);
        }
    }

    /**
     * The presenter handles the lookup for the given id; switchToNavScene below sends ShowVRScene
     * for the resulting non-null parameter, the same way navScene's last step does.
     */
    public void requestNavSceneInfo(int id) {
        LogUtils.d(TAG, "requestNavSceneInfo in UnityActivity, id = " + id);
        UnityPresenter.getInstance().requestNavSceneInfo(id);
    }

    @Override
    public void switchToNavScene(String param) {
        LogUtils.d(TAG, String.format("switchToNavScene, %s", param));
        if (null != param) {
            UnityPlayer.UnitySendMessage("VRPresenter", "ShowVRScene", param);
        }
    }


    public void getUserConfigure() {
        setUserConfigure();
    }

    /**
     * Sends the device-info JSON from DeviceInfoPresenter; getUserConfigure just calls this.
     */
    public void setUserConfigure() {
        String json = DeviceInfoPresenter.getInstance().getDeviceInfoJson();
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateUserConfigure", json);
    }

    public void runApp(final String packageName) {
        AppPresenter.runApp(packageName);
    }

    public void startHLSLocalServer(String assetsPath, int port) {

    }

    public void stopHLSLocalServer() {

    }

    /**
     * The stack text is turned into stack elements; when that yields null nothing is uploaded, and
     * otherwise a Throwable carrying the message and that trace is sent to the crash service.
     */
    public void uploadUnityException(String errorMsg, String stackTraceString) {
        StackTraceElement[] stackTraceElement = StackTraceHelper.makeStackTrace(stackTraceString);
        if (stackTraceElement != null) {
            Throwable throwable = new Throwable(errorMsg);
            throwable.setStackTrace(stackTraceElement);

            LogUtils.i("StackTrace", "uploadException");
            Utility.uploadExceptionToCrab(throwable);
        }
    }

    /**
     * Each top-level entry of the JSON object is handled on its own; the parse throws if the text
     * is not valid JSON or is not an object.
     */
    public void CommonDataReport(int cmdID, String json) {
        LogUtils.d(TAG, "CommonDataReport with cmdID: " + cmdID + ", json: " + json);
        JsonParser parser = new JsonParser();
        JsonObject jsonObj = parser.parse(json).getAsJsonObject();

        if (null != jsonObj) {
            //将json转化为Map
            String newValue = null;
            Map<String, Object> paramsMap = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObj.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, JsonElement> entry = iter.next();
                String key = entry.getKey();
                // Command 2253 is performance data: each entry goes to the performance helper and
                // no report is sent for it.
                if (cmdID == 2253) {
                    JsonElement value = entry.getValue();
                    UnityPerformanceHelper.getInstance().updatePerformanceData(key, value);
                } else {
                    Object obj = entry.getValue();
                    //将中文、空格、特殊字符等转为 %XX（16进制ASCII码）
                    String strValue = String.valueOf(obj);
                    newValue = null;
                    try {
                        newValue = URLEncoder.encode(strValue, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    paramsMap.put(key, newValue);
                }
            }
            // For every other command the whole map of encoded values is reported once, under the
            // given cmdID.
            if (cmdID != 2253) {
                Reporter.getInstance().report(cmdID, paramsMap);
            }
        }

    }

    public void Vibrator(int duration) {
        LogUtils.d(TAG, String.format("Vibrator %d ms", duration));
        // Zero and negative durations are ignored; the device vibrates for the given number of
        // milliseconds.
        if (duration > 0) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(duration);
        }
    }

    public void setPreferenceSettingData(int cmdId, String val) {
        LogUtils.d(TAG, String.format("setPreferenceSettingData with cmdId = %d, val = %s", cmdId, val));
        // Only cmdId 0, the 3D scene distance, is stored; any other id is dropped without a
        // message.
        switch (cmdId) {
            case 0:
                SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.key3DSceneDistance, val);
                break;
            default:
                break;
        }
    }

    public void getPreferenceSettingData(int cmdId) {
        LogUtils.d(TAG, String.format("getPreferenceSettingData with cmdId = %d", cmdId));
        String strRet = null;
        switch (cmdId) {
            case 0:
                strRet = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.key3DSceneDistance);
                break;
            default:
                break;
        }
        // For an unknown cmdId strRet stays null and Gson writes {"cmd":5,"val":null}, so the
        // Unity side always gets a reply.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmdId);
        jsonObject.addProperty("val", strRet);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdatePreferenceSettingData", jsonObject.toString());
    }

    /**
     * Codes sent to Unity: 0 means no network, 2 means Wi-Fi is available, and 1 means mobile data
     * only, sent just when the cache-only-on-Wi-Fi setting is true (default true); with that
     * setting off, mobile data sends nothing.
     */
    private class UnityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "dynamic broadcast receiver!");
            JsonObject jsonObject = new JsonObject();
            if (!NetworkHelper.isNetworkAvailable()) {
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                LogUtils.d(TAG, "connection failed: " + jsonObject.toString());
                onCommonNotificationFrom2DTo3D(jsonObject.toString());
            } else {
                boolean bWifi = NetworkHelper.isWifiAvailable();
                if (bWifi) {
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    LogUtils.d(TAG, "connected " + " wifiAvailable:" + jsonObject.toString());
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                } else {
                    LogUtils.d(TAG, "connected " + " wifi not Available:");
                    boolean bCache = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);
                    if (bCache) {
                        jsonObject.addProperty("cmd", 1);
                        jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                        onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                }
            }

        }
    }

    /**
     * Acts only on the "homekey" reason; TextUtils.equals also handles a missing reason extra, and
     * the receiver only logs while the app is not yet marked as in the background.
     */
    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // 按下Home键会收到此广播
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (!isAppWentToBg) {

                        LogUtils.d(TAG, "onKeyDown + SYSTEM_HOME_KEY");

                    }
                }
            }
        }
    }
}
