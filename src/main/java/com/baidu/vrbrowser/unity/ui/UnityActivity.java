/*
 * Hosts the Unity 3D scene on Android and acts as a two-way bridge to it. Unity calls the public
 * methods here, and most of them only log and forward the request to the presenter created in
 * onCreate. Answers come back through the UnityContract.UnityView callbacks, which all pass
 * through sendMessageToUnity to the "VRPresenter" object. The activity also turns system input
 * into Unity messages: network broadcasts, proximity readings and, in debuggable builds, auto-test
 * broadcasts. onResume and onPause stamp the static start and end times that reportUseTime turns
 * into EventBus usage events, and the head tracker is started lazily by getHeadView and stopped on
 * every pause.
 */
package com.baidu.vrbrowser.unity.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;
import com.baidu.vrbrowser.report.events.AppStartupEvent;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.report.events.ReportEvents;
import com.baidu.vrbrowser.unity.constant.UnityConst;
import com.baidu.vrbrowser.unity.headtracking.HeadPoseData;
import com.baidu.vrbrowser.unity.headtracking.HeadTracker;
import com.baidu.vrbrowser.utils.ProcessUtils;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.PermissionUtilInSelfUtils;
import com.baidu.vrbrowser.utils.StackTraceHelper;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.google.gson.JsonObject;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public class UnityActivity extends GoogleUnityActivity implements UnityContract.UnityView {

    private final static String TAG = "UnityActivity";

    /**
     * 3D App 前后台切换延时停留时长
     */
    private static long timerDuration = 30 * 1000;
    /**
     * Holds the elapsedRealtime stamp of the last pause or resume. It is static, so it outlives a
     * single activity instance. While it is still 0, onResume skips the startup report, so a cold
     * launch is never counted as a return from background.
     */
    private static long sElapsedTimeSinceLastPause = 0;

    /**
     * Only setTestMode writes this flag, and it is static, so once set it stays set for every
     * later search request in the process.
     */
    private static boolean isTestMode = false;
    /**
     * This field and activityEndTime are wall-clock milliseconds, written by onResume and onPause.
     * reportUseTime posts only when end is later than start, and then moves start up to end so the
     * same span is not reported twice.
     */
    private static long activityStartTime = 0;
    private static long activityEndTime = 0;

    /**
     * Set in onCreate and replaceable through setPresenter. Nearly every Unity-facing method
     * null-checks it and does nothing while it is null.
     */
    private UnityContract.UnityPresenter mPresenter;
    private HomeKeyReceiver mHomeKeyClickReceiver = null;

    private UnityBroadcastReceiver mUnityBroadcastReceiver = null;
    private AutoTestReceiver mAutoTestBroadcastReceiver = null;

    /**
     * Permission id that Unity passes to getPermissionAllowed. It is the only id that gets a real
     * check.
     */
    private final static int REQUEST_PERMISSION_RECORD_AUDIO = 0;

    private AudioManager mAudioManager = null;
    /**
     * A value of -1 means "not read yet". getMaxStreamMusicVolume fills it lazily, and
     * setStreamMusicVolume refuses to change the volume while it is still -1.
     */
    private int mMaxStreamMusicVolume = -1;
    private final boolean bDelayExit = false;

    private long mPressedTime = 0;
    private HeadTracker headTracker;
    /**
     * Its head-view array is the buffer that getHeadView asks the tracker to fill in place.
     */
    private final HeadPoseData head = new HeadPoseData();
    /**
     * When true, the next getHeadView call starts tracking first. onPause sets it back to true
     * after stopping the tracker, so tracking resumes on the first request after the user returns.
     */
    private boolean firstGetLastHeadView = true;
    /**
     * Set by exit and cleared in onResume. onPause passes it to reportUseTime, where it selects
     * report source 4 (exiting) or 5 (backgrounded).
     */
    private boolean isExiting = false;
    /**
     * Passed with the glass-settings launch. onActivityResult matches it to pick out that result.
     */
    private static final int REQUEST_CODE_GLASS_SELECT_ACTIVITY = 1;

    private Sensor mProximitySensor;
    private SensorManager mSensorManager;
    private SensorEventListener mProximityListener;
    private OrientationEventListener mOrientationListener;
    /**
     * Last raw reading from the orientation listener, in degrees. It stays 0 until the first
     * reading, and it stops updating once getXOrientation disables the listener.
     */
    private int mXOrientation;
    /**
     * A screen-orientation constant taken from the launch intent, or -1 when the extra is absent.
     * setActivityOrientaion and getXOrientation both branch on it.
     */
    private int orientation = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        orientation = intent.getIntExtra("orientation", -1);
        Logger.debug(TAG, "orientation:" + orientation);
        // The presenter is built around this view and started before any receiver or sensor is
        // registered, so callbacks that reach it find it running.
        mPresenter = new UnityPresenterImpl(this);
        mPresenter.start();

        // Keeps the display awake for the whole VR session, since there is no touch input to reset
        // the screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Wi-Fi state, network state and connectivity changes all go to one receiver. That
        // receiver ignores which action fired and recomputes the full status each time.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mUnityBroadcastReceiver = new UnityBroadcastReceiver();
        registerReceiver(mUnityBroadcastReceiver, intentFilter);

        // The auto-test receiver exists only in debuggable builds. Otherwise the field stays null,
        // which is why onDestroy checks it before unregistering.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            mAutoTestBroadcastReceiver = new AutoTestReceiver();
            registerReceiver(mAutoTestBroadcastReceiver, new IntentFilter(AutoTestReceiver.AUTO_TEST_ACTION));
        }

        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Must come after mAudioManager is assigned, because the getter reads the maximum from it
        // when the cached value is -1.
        mMaxStreamMusicVolume = getMaxStreamMusicVolume();

        mHomeKeyClickReceiver = new HomeKeyReceiver();
        // Home presses cannot be seen in onKeyDown, so they are inferred from this system
        // broadcast and its "reason" extra.
        registerReceiver(mHomeKeyClickReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Only the tracker instance is obtained here; tracking itself starts on the first
        // getHeadView call.
        headTracker = HeadTracker.getInstance(this);

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Devices without a proximity sensor return null here. In that case no listener is
        // registered and mProximityListener stays null for onDestroy.
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        if (mProximitySensor != null) {
            // The listener is assigned inside the call so that onDestroy can unregister the same
            // instance.
            mSensorManager.registerListener(mProximityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent event) {
                    float[] values = event.values;
                    if (values.length > 0) {
                        float value = values[0];
                        float maxRange = mProximitySensor.getMaximumRange();
                        JsonObject jsonObject = new JsonObject();
                        // A reading at (or within 1e-6 of) the maximum range means nothing is
                        // near, so sensorClose is 0; anything lower is 1. For example, with
                        // maxRange 5.0 a value of 5.0 sends 0 and a value of 0.0 sends 1.
                        if (value >= maxRange - 1e-06) {
                            jsonObject.addProperty("sensorClose", 0);
                        } else {
                            jsonObject.addProperty("sensorClose", 1);
                        }
                        // Sent on every sensor change, at SENSOR_DELAY_GAME rate, even when the
                        // near/far state has not flipped.
                        sendMessageToUnity("onSensorChanged", jsonObject.toString());
                        Logger.debug(TAG, "onSensorChanged value:" + value + ", maxRange:" + maxRange);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                }
            }, mProximitySensor, SensorManager.SENSOR_DELAY_GAME);
        }
        PermissionUtilInSelfUtils.ShowSystemAudioRecordPermissionDialog(this);

        // Runs at the end of onCreate so the XBase paths and the first scene reach Unity after the
        // presenter and the receivers are in place.
        navScene();
        // Starts collecting raw orientation degrees; getXOrientation later reads them and shuts
        // the listener down.
        startOrientationListener();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug(TAG, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug(TAG, "onDestroy");

        if (mPresenter != null) {
            mPresenter.destroy();
        }

        // After onPause has moved activityStartTime up to activityEndTime, this call finds no
        // remaining span and posts nothing.
        reportUseTime(true);

        if (mAutoTestBroadcastReceiver != null) {
            unregisterReceiver(mAutoTestBroadcastReceiver);
            mAutoTestBroadcastReceiver = null;
        }
        // Both of these receivers are registered unconditionally in onCreate, so they are
        // unregistered without a null check.
        unregisterReceiver(mHomeKeyClickReceiver);
        unregisterReceiver(mUnityBroadcastReceiver);
        if (mProximityListener != null) {
            mSensorManager.unregisterListener(mProximityListener);
        }
        // The listener may already be null here, because getXOrientation disables and clears it on
        // its first call.
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        mOrientationListener = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see the new extras. navScene is not
        // run again here, so the new "param" extra is not sent to Unity by this method.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        Logger.debug(TAG, "onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Logger.debug(TAG, "onKeyDown + KEYCODE_BACK");

                // Back posts a button statistic and an app-exit event, then calls exit, which
                // finishes the activity with RESULT_OK on the UI thread.
                EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn
                        .PhysicalBtn_Back));
                EventBus.getDefault().post(new CommonStatisticEvent.AppExitEvent(2));
                exit();
                break;
            case KeyEvent.KEYCODE_MENU:
                Logger.debug(TAG, "onKeyDown + KEYCODE_MENU");
                // Menu is only recorded as a statistic; nothing is sent to Unity.
                EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn
                        .PhysicalBtn_Menu));
                break;
            default:
                Logger.debug(TAG, "onKeyDown no match");
                break;
        }
        // The superclass still receives every key, Back included, after the handling above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(UnityContract.UnityPresenter presenter) {
        // Overwrites the presenter built in onCreate; every later forwarding call uses the new
        // one.
        mPresenter = presenter;
    }

    private class HomeKeyReceiver extends BroadcastReceiver {
        String reasonExtra = "reason";
        String homeKeyReason = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(reasonExtra);
                // TextUtils.equals tolerates a missing "reason" extra. Only a Home press while the
                // app is in the foreground is counted.
                if (TextUtils.equals(reason, homeKeyReason) && AppContextHolder.isAppInForeground()) {
                    Logger.debug(TAG, "onKeyDown + SYSTEM_HOME_KEY");
                    EventBus.getDefault().post(new CommonStatisticEvent.PhysicalBtnClick(CommonStatisticEvent.PhysicalBtnClick.PhysicalBtn
                            .PhysicalBtn_Home));
                }
            }
        }
    }

    /**
     * The single outbound path to Unity: the message names the method funcMsg on the "VRPresenter"
     * object. A null payload is dropped without logging or sending.
     */
    private void sendMessageToUnity(String funcMsg, String jsonInput) {
        if (null != jsonInput) {
            Logger.debug(TAG, String.format("[android2unity] [funcName = %s] [json = %s]", funcMsg, jsonInput));
            UnityPlayer.UnitySendMessage("VRPresenter", funcMsg, jsonInput);
        }
    }

    /**
     * android调用
     * 2D->3D通知，如网络连接中断进行信息通知
     *
     * @param jsonInput
     */
    @Override
    public void onCommonNotificationFrom2DTo3D(String jsonInput) {
        sendMessageToUnity("onCommonNotificationFrom2DTo3D", jsonInput);
    }

    @Override
    public void onBatteryChange(String jsonInput) {
        sendMessageToUnity("onBatteryChange", jsonInput);
    }

    /**
     * unity调用
     * 返回音量
     *
     * @return 手机音量最大值
     */
    public int getMaxStreamMusicVolume() {
        // Usually already filled by onCreate, so later calls just return the cached maximum.
        if (mMaxStreamMusicVolume == -1) {
            mMaxStreamMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        Logger.debug(TAG, "unity calls getMaxStreamMusicVolume, return value is: " + mMaxStreamMusicVolume);
        return mMaxStreamMusicVolume;
    }

    /**
     * unity调用
     * 返回当前音量
     *
     * @return 手机音量值
     */
    public int getCurrentStreamMusicVolume() {
        String funcMsg = "getCurrentStreamMusicVolume";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        // -1 signals that no audio manager is available.
        int currentVolume = -1;

        if (mAudioManager != null) {
            currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        Logger.debug(TAG, "unity calls getCurrentStreamMusicVolume, return value is: " + currentVolume);

        return currentVolume;
    }


    /**
     * unity调用
     * 设置手机媒体音量（MUSIC）
     *
     * @param volume 音量值
     */
    public void setStreamMusicVolume(int volume) {

        Logger.debug(TAG, "unity calls setStreamMusicVolume, input value is: " + volume);


        String funcMsg = "setStreamMusicVolume";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [volume = %d]", funcMsg, volume));
        // No-op until both the audio manager and the cached maximum exist.
        if (mAudioManager == null || mMaxStreamMusicVolume == -1) {
            return;
        }

        // Clamps into 0..max. With a maximum of 15, an input of -3 becomes 0, 20 becomes 15 and 7
        // stays 7.
        if (volume < 0) {
            volume = 0;
        } else if (volume > mMaxStreamMusicVolume) {
            volume = mMaxStreamMusicVolume;
        }
        // Flag 0 changes the music stream volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);


        Logger.debug(TAG, "unity calls setStreamMusicVolume success!");

    }


    /**
     * unity调用接口
     * 拉起GlassSetting界面
     */
    public void launchGlassSetting() {
        String funcMsg = "launchGlassSetting";
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        // Work is posted to the UI thread through UnityPlayer.currentActivity. If that is null,
        // the request is silently ignored.
        if (UnityPlayer.currentActivity != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GlassSettingParams params = new GlassSettingParams();
                    params.activity = UnityActivity.this;
                    // Requesting a result with REQUEST_CODE_GLASS_SELECT_ACTIVITY is what routes
                    // the user's choice back to onActivityResult.
                    params.forResult = true;
                    params.requestCode = REQUEST_CODE_GLASS_SELECT_ACTIVITY;
                    if (mPresenter != null) {
                        mPresenter.launchGlassSetting(params);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to an OK result from glass settings. It first asks the presenter to resend
        // the user configuration, then, if the "glassInfo" extra is non-empty, sends that string
        // straight to Unity as UpdateUserConfigure.
        if (requestCode == REQUEST_CODE_GLASS_SELECT_ACTIVITY && resultCode == Activity.RESULT_OK) {
            mPresenter.requestUserConfigure();
            String glassConfig = data.getStringExtra("glassInfo");
            if (!TextUtils.isEmpty(glassConfig)) {
                Logger.debug(TAG, String.format("onActivityResult glassConfig, %s", glassConfig));
                onUpdateUserConfigure(glassConfig);
            }
        }

    }

    /**
     * 上报app启动事件统计信息
     */
    private void reportStartup() {
        // Posts an active startup event marked as background-to-foreground, with the current
        // process name and run state. Its only caller is onResume, after a long enough pause.
        EventBus.getDefault().post(new AppStartupEvent(AppStartupEvent.START_UP_ACTIVE, AppStartupEvent.BACKGROUND_TO_FOREGROUND, "", ProcessUtils.getCurrentProcessName(),
                "",
                "",
                ApplicationUtils.AppRunState.toString(ApplicationUtils.getStartupState(this))));
    }


    /**
     * 退出
     * unity调用
     */
    public void exit() {
        Logger.debug(TAG, "exit 3d");
        // Must be set before finish, because the onPause that follows reads it and reports this
        // span with source 4.
        isExiting = true;
        if (mPresenter != null) {
            mPresenter.onExit();
        }

        // The result carries startFrom3D=true so the activity that launched this one can tell the
        // return came from 3D.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent exitIntent = new Intent();
                exitIntent.putExtra("startFrom3D", true);
                setResult(Activity.RESULT_OK, exitIntent);
                finish();
            }
        });
    }

    /**
     * unity调用
     * 请求2D场景网址数据
     */
    public void getWebList() {
        String funcMsg = "getWebList";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Unity's request for 2D-scene URL data; the presenter's answer arrives through
            // onUpdateWebList.
            mPresenter.requestWebList();
        }
    }

    /**
     * unity调用
     * 请求2D场景视频数据
     */
    public void getLocalVideoList() {
        String funcMsg = "getWebList";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Local video data comes back through onUpdateLocalVideoList.
            mPresenter.requestLocalVideoList();
        }
    }

    /**
     * android调用
     * Unity提供回调，返回2D场景网址数据
     *
     * @param jsonInput
     */
    @Override
    public void onUpdateWebList(String jsonInput) {
        // The Unity method name is "updateWebList", which differs from the Java callback name.
        sendMessageToUnity("updateWebList", jsonInput);
    }

    /**
     * android调用
     * Unity提供回调，返回2D场景视频数据
     *
     * @param jsonInput
     */
    @Override
    public void onUpdateLocalVideoList(String jsonInput) {
        sendMessageToUnity("onUpdateLocalVideoList", jsonInput);
    }


    /**
     * 请求新视频数据
     * unity调用
     *
     * @param tagName    视频的标签名语言类型
     * @param subTagName 视频的子标签名语言类型 网络接口标签可传空
     */
    public void loadNewVideoTagList(String tagName, String subTagName) {
        String funcMsg = "loadNewVideoTagList";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]", funcMsg, tagName, subTagName));
        if (mPresenter != null) {
            // A fresh load; its result is delivered through setNewVideoTagList, which replaces the
            // list on the Unity side.
            mPresenter.loadNewVideoTagList(tagName, subTagName);
        }
    }

    /**
     * 请求更多视频数据 ， 加载更多
     * unity调用
     *
     * @param tagName    视频的标签名语言类型
     * @param subTagName 视频的子标签名语言类型 网络接口标签可传空
     */
    public void loadMoreVideoTagList(String tagName, String subTagName) {
        String funcMsg = "loadMoreVideoTagList";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]", funcMsg, tagName, subTagName));
        if (mPresenter != null) {
            // A paged load; its result is delivered through appendMoreVideoTagList so Unity can
            // add it to the list already shown.
            mPresenter.loadMoreVideoTagList(tagName, subTagName);
        }
    }

    /**
     * 返回新视频数据
     * android调用
     *
     * @param jsonInput
     */
    @Override
    public void setNewVideoTagList(String jsonInput) {
        sendMessageToUnity("setNewVideoTagList", jsonInput);
    }

    /**
     * 返回加载的更多视频数据
     * android调用
     *
     * @param jsonInput
     */
    @Override
    public void appendMoreVideoTagList(String jsonInput) {
        sendMessageToUnity("appendMoreVideoTagList", jsonInput);
    }

    /**
     * 请求视频列表分类的视频数据大小
     */
    public void getVideoTagListSize(String tagName, String subTagName) {
        String funcMsg = "getVideoTagListSize";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [tagName = %s, subTagName = %s]", funcMsg, tagName, subTagName));
        if (mPresenter != null) {
            // Counts for a tag and subtag are answered through setVideoTagListSize.
            mPresenter.requestVideoTagListSize(tagName, subTagName);
        }
    }

    /**
     * 返回视频列表分类的视频数据大小
     * android调用
     *
     * @param jsonInput
     */
    @Override
    public void setVideoTagListSize(String jsonInput) {
        sendMessageToUnity("setVideoTagListSize", jsonInput);
    }

    /**
     * android调用 跳转主场景
     * 传入xbase js路径
     * 传入xbase配置文件路径
     */
    public void navScene() {
        // Both XBase file paths are sent before ShowVRScene, so they precede the scene request in
        // Unity's message order.
        sendMessageToUnity("SetXBaseJSFilePath", AppConstants.xbaseJsDataPath);
        sendMessageToUnity("SetXBaseConfigFilePath", AppConstants.xbaseConfigDataPath);
        String param = getIntent().getStringExtra("param");
        // Without a "param" extra, the default payload is {"scene":"MainScene"}.
        if (param == null) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("scene", "MainScene");
            param = jsonObject.toString();
        }
        onShowVRScene(param);
    }


    /**
     * 切换场景
     * unity调用
     */
    public void requestNavSceneInfo(int navId) {
        String funcMsg = "requestNavSceneInfo";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [id = %d]", funcMsg, navId));
        if (mPresenter != null) {
            // Unity passes a numeric navigation id, which is forwarded unchanged.
            mPresenter.requestNavSceneInfo(navId);
        }
    }

    /**
     * android调用
     * unity提供回调，跳转场景
     *
     * @param strJson 场景标识
     */
    @Override
    public void onShowVRScene(String strJson) {
        sendMessageToUnity("ShowVRScene", strJson);
    }

    /**
     * unity调用
     * 获取配置参数
     */
    public void getUserConfigure() {
        String funcMsg = "getUserConfigure";
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // The answer arrives through onUpdateUserConfigure as "UpdateUserConfigure".
            mPresenter.requestUserConfigure();
        }
    }

    /**
     * unity调用
     * 获取分类配置
     */
    public void getPageListConfigure() {
        String funcMsg = "getPageListConfigure";
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Category configuration is answered through onUpdatePageListConfigure.
            mPresenter.requestPageListConfigure();
        }
    }

    /**
     * android调用
     * unity提供回调，获取配置参数
     *
     * @param info
     */
    @Override
    public void onUpdateUserConfigure(String info) {
        sendMessageToUnity("UpdateUserConfigure", info);
    }

    /**
     * android调用
     * unity提供回调，获取分类配置参数
     *
     * @param info
     */
    @Override
    public void onUpdatePageListConfigure(String info) {
        sendMessageToUnity("UpdatePageListConfigure", info);
    }

    /**
     * unity调用
     * 3d 端发生崩溃的时候，上传log到crab平台
     *
     * @param exceptionName 异常名称
     * @param exceptionStack 异常栈
     */
    public void uploadUnityException(String exceptionName, String exceptionStack){
        // Turns the stack text sent by Unity into Java stack elements. If parsing yields null,
        // nothing is uploaded.
        StackTraceElement[] emt = StackTraceHelper.makeStackTrace(exceptionStack);
        if(emt != null){
            // The Throwable carries the Unity exception name as its message and the parsed frames
            // as its stack, so the crash report shows Unity's call path instead of this method's.
            Throwable throwable = new Throwable(exceptionName);
            throwable.setStackTrace(emt);
            Logger.info("StackTrace", "uploadException");
            GeneralUtils.uploadExceptionToCrab(throwable);
        }
    }

    /**
     * unity调用
     * 普通数据上报接口
     *
     * @param cmdID
     * @param jsonInput
     */
    public void CommonDataReport(int cmdID, String jsonInput) {
        String funcMsg = "CommonDataReport";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [cmdId = %d, json = %s]", funcMsg, cmdID, jsonInput));
        if (mPresenter != null) {
            // Generic statistics pass-through: the command id and JSON go to the presenter
            // unchanged.
            mPresenter.commonDataReport(cmdID, jsonInput);
        }
    }


    /**
     * Posts up to three EventBus usage events, in seconds, for the span ending at activityEndTime.
     * For example, with start 1,000,000 and end 1,065,500 the foreground event carries 65.
     */
    private static void reportUseTime(boolean isExiting) {
        if (activityEndTime > activityStartTime) {
            long durationTime = (activityEndTime - activityStartTime);

            if (durationTime > 0) {
                Logger.debug(TAG, String.format("3D duration time:%d", durationTime / 1000));
                // Source 4 marks a span that ended by exiting, and 5 one that ended by going to
                // the background.
                int reportSource = (isExiting ? 4 : 5);
                EventBus.getDefault().post(new ReportEvents.ForegroundUseTimeEvent((int) durationTime / 1000, reportSource));
            }

            // Process use is measured from AppContextHolder's process-use start rather than from
            // this activity's resume.
            long processDurationTime = (activityEndTime - AppContextHolder.getProcessUseStartTime());
            if (processDurationTime > 0) {
                Logger.debug(TAG, String.format("3D duration time:%d", processDurationTime / 1000));
                int reportSource = (isExiting ? 4 : 5);
                EventBus.getDefault().post(new ReportEvents.ProcessUseEvent((int) processDurationTime / 1000, reportSource));
            }

            long processLiveTime = (activityEndTime - AppContextHolder.getProcessLaunchTime());
            if (processLiveTime > 0) {
                Logger.debug(TAG, String.format("3D duration time:%d", processLiveTime / 1000));
                int reportSource = (isExiting ? 4 : 5);
                // Process lifetime is reported only on the exiting path, so a plain backgrounding
                // posts at most two events.
                if (reportSource == 4) {
                    EventBus.getDefault().post(new ReportEvents.ProcessLiveEvent((int) (processLiveTime / 1000), reportSource));
                }
            }
            // Moves the start up to the end so a later call for the same pause, such as the one in
            // onDestroy, finds no span.
            activityStartTime = activityEndTime;
        }
    }

    /**
     * unity调用
     * 偏好设置接口
     *
     * @param cmdID
     * @param jsonInput
     */
    public void setPreferenceSettingData(int cmdID, String jsonInput) {
        String funcMsg = "setPreferenceSettingData";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [cmdId = %d, json = %s]", funcMsg, cmdID, jsonInput));
        if (mPresenter != null) {
            mPresenter.setPreferenceSettingData(cmdID, jsonInput);
        }
    }

    /**
     * unity调用
     * 偏好设置接口
     *
     * @param cmdID
     */
    public void getPreferenceSettingData(int cmdID) {
        String funcMsg = "getPreferenceSettingData";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [cmdId = %d]", funcMsg, cmdID));
        if (mPresenter != null) {
            mPresenter.getPreferenceSettingData(cmdID);
        }
    }

    /**
     * android调用
     * 偏好设置接口
     *
     * @param jsonInput
     */
    @Override
    public void onUpdatePreferenceSettingData(String jsonInput) {
        sendMessageToUnity("updatePreferenceSettingData", jsonInput);
    }

    /**
     * unity调用
     * 获取服务连接状态
     *
     * @return 无presenter时为0
     */
    public int getServiceConnectStatus() {
        // Returns 0 while there is no presenter.
        return mPresenter != null ? mPresenter.getServiceConnectStatus() : 0;
    }

    /**
     * unity调用
     * 获取升级信息接口
     */
    public void checkUpdate() {
        String funcMsg = "checkUpdate";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            mPresenter.checkUpdate();
        }
    }

    /**
     * unity调用
     * 下载升级文件接口
     */
    public void downloadUpdateFile() {
        String funcMsg = "downloadUpdateFile";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Unlike checkUpdate and installApp, which call the presenter on the calling thread,
            // the download is posted to the UI thread.
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPresenter.downloadUpdateFile();
                }
            });
        }
    }

    /**
     * unity调用
     * 安装App
     */
    public void installApp() {
        String funcMsg = "installApp";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            mPresenter.installApp();
        }
    }

    /**
     * android调用
     * 获取升级信息接口
     *
     * @param jsonInput
     */
    @Override
    public void onGetUpdateInfo(String jsonInput) {
        sendMessageToUnity("onGetUpdateInfo", jsonInput);
    }

    /**
     * android调用
     * 下载完成通知
     *
     * @param jsonInput
     */
    @Override
    public void onDownloadUpdateFileResult(String jsonInput) {
        sendMessageToUnity("onDownloadUpdateFileResult", jsonInput);
    }

    /**
     * android调用
     * 下载过程百分比通知
     *
     * @param jsonInput
     */
    @Override
    public void onProgressChange(String jsonInput) {
        sendMessageToUnity("onProgressChange", jsonInput);
    }

    /**
     * android调用
     * service出现错误时提示Unity
     */
    @Override
    public void onServiceDisconnected() {
        // Sends a fixed plain string instead of JSON.
        sendMessageToUnity("onServiceDisconnected", "Disconnected");
    }


    /**
     *   unity调用
     * 获取所有书签
     */
    public void requestAllBookmark() {
        String funcMsg = "requestAllBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            mPresenter.requestAllBookmark();
        }
    }

    /**
     *  unity调用
     *  获取书签
     */
    public void requestBookmark(int index, int limined) {
        String funcMsg = "requestBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Index and limit are passed through unchanged; results come back via onGetBookmark.
            mPresenter.requestBookmark(index, limined);
        }
    }

    /**
     *  unity调用
     *  获取书签总个数
     */
    public void getBookmarkCount(){
        String funcMsg = "requestBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if(mPresenter != null){
            // The total is answered through onGetBookmarkCount.
            mPresenter.requestBookmarkCount();
        }

    }

    /**
     *  unity调用
     *  是否存在该书签
     *  @param value 书签值
     */
    public void isExistBookmark(String value){
        String funcMsg = "isExitBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // The presenter's answer comes back through onIsExistBookmark.
            mPresenter.isExistBookmark(value);
        }

    }

    /**
     *  unity调用
     *  添加书签
     */

    public void addBookmark(String value){
        String funcMsg = "addBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            mPresenter.addBookmark(value);
        }

    }

    /**
     *  unity调用
     *  删除书签
     *  @param id 书签id
     */
    public void deleteBookmark(int id){
        String funcMsg = "deleteBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // Deletion is by numeric id, while add, update and lookup take a string value.
            mPresenter.deleteBookmark(id);
        }
    }

    /**
     *  unity调用
     *  更新书签
     *  @param value 书签值
     */
    public void updataBookmark(String value){
        String funcMsg = "updataBookmark";

        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
        if (mPresenter != null) {
            // The Unity-facing name keeps the "updata" spelling, while the presenter method is
            // updateBookmark.
            mPresenter.updateBookmark(value);
        }
    }


    /**
     * android调用
     * unity提供回调，获取所有文件夹书签
     *
     * @param jsonInput
     */
    @Override
    public void onGetAllBookmark(String jsonInput) {
        // Each of the bookmark callbacks below passes the presenter's JSON to a Unity method with
        // the same name as the callback.
        sendMessageToUnity("onGetAllBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调，获取指定个数书签回调
     *
     * @param jsonInput
     */
    @Override
    public void onGetBookmark(String jsonInput) {
        sendMessageToUnity("onGetBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调判断是否存在某个书签
     *
     * @param jsonInput
     */
    @Override
    public void onIsExistBookmark(String jsonInput) {
        sendMessageToUnity("onIsExistBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调添加书签
     *
     * @param jsonInput
     */
    @Override
    public void onAddBookmark(String jsonInput) {
        sendMessageToUnity("onAddBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调删除书签
     *
     * @param jsonInput
     */
    @Override
    public void onDeleteBookmark(String jsonInput) {
        sendMessageToUnity("onDeleteBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调更新书签
     *
     * @param jsonInput
     */
    @Override
    public void onUpdataBookmark(String jsonInput) {
        sendMessageToUnity("onUpdataBookmark", jsonInput);
    }

    /**
     * android调用
     * unity提供回调获取书签总数书签
     *
     * @param jsonInput
     */
    @Override
    public void onGetBookmarkCount(String jsonInput) {
        sendMessageToUnity("onGetBookmarkCount", jsonInput);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The wall-clock end feeds reportUseTime. The elapsedRealtime stamp feeds onResume's gap
        // check and is not affected by changes to the system clock.
        activityEndTime = System.currentTimeMillis();
        sElapsedTimeSinceLastPause = SystemClock.elapsedRealtime();
        Logger.debug(TAG, "onPause activityEndTime:" + activityEndTime);
        // Reports the span just ended. On the exit path isExiting is already true, so the source
        // is 4.
        reportUseTime(isExiting);
        if (headTracker != null) {
            // Stops tracking while in the background and marks it to restart on the next
            // getHeadView.
            headTracker.stopTracking();
            firstGetLastHeadView = true;
        }
        CrabSDK.onPause(this);
        // Channel ids of 10000 and above get the StatService pause hook. onResume uses the same
        // test, so pause and resume calls stay paired.
        if (AppContextHolder.getChannelId() >= 10000) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared so that a later pause which is not an exit reports source 5.
        isExiting = false;
        // Starts a new usage span and shares its start time with AppContextHolder.
        activityStartTime = System.currentTimeMillis();
        AppContextHolder.setActivityStartTime(activityStartTime);

        //延时后台启动的进行启动统计
        long current = SystemClock.elapsedRealtime();
        // With timerDuration at 30,000 ms, a pause at elapsed 100,000 followed by a resume at
        // 145,000 gives a 45,000 gap, so a startup is reported; a resume at 120,000 gives 20,000,
        // so nothing is reported. The first resume after launch has a stamp of 0 and reports
        // nothing.
        if ((current - sElapsedTimeSinceLastPause) > timerDuration) {
            if (sElapsedTimeSinceLastPause > 0) {
                reportStartup();
            }
        }
        // Replaces the pause stamp with the resume time; the next pause overwrites it again.
        sElapsedTimeSinceLastPause = current;
        Logger.debug(TAG, "onResume activityStartTime:" + activityStartTime);
        CrabSDK.onResume(this);
        if (AppContextHolder.getChannelId() >= 10000) {
            StatService.onResume(this);
        }
    }

    public void getPermissionAllowed(int permission) {
        Logger.debug(TAG, String.format("getPermissionAllowed with permissionId = %d", permission));

        boolean allowed = false;
        // Only REQUEST_PERMISSION_RECORD_AUDIO is checked. Any other id is answered with
        // hasPermission false.
        switch (permission) {
            case REQUEST_PERMISSION_RECORD_AUDIO:
                allowed = PermissionUtilInSelfUtils.isAudioRecordPermissionAllowed(this);
                break;
            default:
                break;
        }
        // The reply is {"permission":<id>,"hasPermission":<bool>}, sent as onUpdatePermission.
        JsonObject jo = new JsonObject();
        jo.addProperty("permission", permission);
        jo.addProperty("hasPermission", allowed);
        sendMessageToUnity("onUpdatePermission", jo.toString());
    }

    public void requestSearchResult(int id, String searchKeyword) {
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s] [id = %d, keyWord = %s testMode = %d]",
                "requestSearchResult", id, searchKeyword, isTestMode ? 1 : 0));
        if (mPresenter != null) {
            // Test mode, once enabled through setTestMode, sends searches to the presenter's test
            // search instead of the normal one.
            if (isTestMode) {
                mPresenter.requestTestSearchResult(id, searchKeyword);
            } else {
                mPresenter.requestSearchResult(id, searchKeyword);
            }
        }
    }

    @Override
    public void onUpdateSearchResult(final String keyword, final String result) {
        Logger.debug(TAG, String.format("onUpdateSearchResult with keyword: %s, result is:%s", keyword, result));

        // The keyword is only logged; Unity receives just the result string.
        sendMessageToUnity("onUpdateSearchResult", result);
    }

    public void setTestMode() {
        isTestMode = true;
    }

    public void requestHotSearchWord() {
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", "requestHotSearchWord"));
        if (mPresenter != null) {
            mPresenter.requestHotSearchWord();
        }
    }

    @Override
    public void onUpdateHotSearchWord(final String hotword) {
        sendMessageToUnity("onUpdateHotSearchWord", hotword);
    }

    public int isOfflineChannel() {
        // Returned as 1 or 0 rather than a boolean, for the Unity side.
        return (ServerConfig.isOfflineChannel() ? 1 : 0);
    }

    private class UnityBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The status is rebuilt from NetworkUtils on each broadcast; the intent's own action
            // and extras are not read.
            Logger.debug(TAG, "dynamic broadcast receiver!");
            JsonObject jsonObject = new JsonObject();
            boolean networkFailed = !NetworkUtils.isNetworkConnected();
            boolean isWifiAvailable = false;
            // The cache-only-on-Wi-Fi preference defaults to true when unset and is included in
            // every status message.
            boolean cacheOnlyWifi = ConfigManager.getInstance().getBoolean(PrefKeys.cacheOnlyWhenWifi, true);
            jsonObject.addProperty("cacheOnlyWifi", cacheOnlyWifi);

            //当连接断开时做的事情
            if (networkFailed) {
                //当前网络状态连接失败
                jsonObject.addProperty("cmd", UnityConst.cmdNetworkConnectionFailed);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                Logger.debug(TAG, "connection failed: " + jsonObject.toString());
                onCommonNotificationFrom2DTo3D(jsonObject.toString());
            } else {
                isWifiAvailable = NetworkUtils.isWifiConnected();
                if (isWifiAvailable) {
                    jsonObject.addProperty("cmd", UnityConst.cmdNetworkConnectionRestored);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    Logger.debug(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                } else if (!NetworkUtils.isHideNoWifi()) {
                    //当前为非wifi环境
                    Logger.debug(TAG, "connected  wifi not Available:");
                    jsonObject.addProperty("cmd", UnityConst.cmdNetworkSwitchToTelNet);
                    jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                } else {
                    //非wifi提示已隐藏，按网络恢复通知
                    jsonObject.addProperty("cmd", UnityConst.cmdNetworkConnectionRestored);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    Logger.debug(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                }
            }

        }
    }

    public void resetTracker() {
        if (headTracker != null) {
            // Asks the tracker to reset; it is also called from getHeadView when the pose comes
            // back entirely NaN.
            headTracker.resetTracker();
        }
    }

    public float[] getHeadView() {
        // The first call after creation or after a pause starts tracking, so the tracker runs only
        // while Unity is actually reading poses.
        if (firstGetLastHeadView) {
            headTracker.startTracking();
            firstGetLastHeadView = false;
            Logger.debug(TAG, "startTracking");
        }
        float[] f = head.getHeadView();
        // The tracker writes into head's array starting at offset 0.
        headTracker.getLastHeadView(f, 0);
        // A pose with every value NaN triggers a reset. The array returned afterwards is fetched
        // from head again.
        if (isNaNArray(f)) {
            headTracker.resetTracker();
        }
        return head.getHeadView();
    }

    /**
     * Returns true only when every element is NaN; a single real value returns false, and an empty
     * array returns true.
     */
    private boolean isNaNArray(float[] arr) {
        for (int i = 0; i < arr.length; i++) {
            if (!Float.isNaN(arr[i])) {
                return false;
            }
        }
        return true;
    }


    private class AutoTestReceiver extends BroadcastReceiver {
        public static final String AUTO_TEST_ACTION = "com.baidu.vrbrowser.autotest";
        public static final boolean ENABLED = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without extras is ignored.
            Bundle extras = intent.getExtras();

            if(extras == null) {
                Logger.debug(TAG, "AutoTest broadcast received. Extra parameters shall not be empty.");
                return;
            }

            String operation = extras.getString("Operation");
            String jsonCmdStr;

            // There are two input formats. Without "Operation", the raw "JsonInput" string is used
            // as it is. With "Operation", every extra is read as a string and packed into one JSON
            // object, and extras that are not strings read back as null.
            if(operation == null) {
                jsonCmdStr = extras.getString("JsonInput");
                if(jsonCmdStr == null) {
                    Logger.debug(TAG, "AutoTest broadcast received. Extra parameter \"Operation\" shall not be null.");
                    return;
                }
            } else {
                Set<String> keys = extras.keySet();
                JsonObject tmpJsonObject = new JsonObject();
                for(String key : keys) {
                    tmpJsonObject.addProperty(key, extras.getString(key));
                }
                jsonCmdStr = tmpJsonObject.toString();
            }

            // The command travels as a string inside "msg", so Unity receives
            // {"cmd":cmdAutoTest,"msg":"<escaped json>"} and not a nested object.
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("cmd", UnityConst.cmdAutoTest);
            jsonObject.addProperty("msg", jsonCmdStr);

            String jsonObjectStr = jsonObject.toString();
            onCommonNotificationFrom2DTo3D(jsonObjectStr);
            Logger.debug(TAG, "AutoTest broadcast received. JsonObject is : " + jsonObjectStr + ".");
        }
    }


    public void setHideNoWifi() {
        if (mPresenter != null) {
            // The presenter is told before the call is logged.
            mPresenter.setHideNoWifi();
        }

        String funcMsg = "setHideNoWifi";
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));
    }

    public void setActivityOrientaion() {
        String funcMsg = "setActivityOrientaion";
        Logger.debug(TAG, String.format("[unity2Android] [funcName = %s]", funcMsg));

        // Only the two landscape constants change the requested orientation. An intent value of
        // -1, or any other value, leaves it unchanged.
        if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else if (this.orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

    }

    public int getXOrientation() {
        int result = 0;
        // The first call stops and clears the listener, so mXOrientation freezes at its last
        // reading and every later call decides from that same value.
        if(mOrientationListener != null) {
            mOrientationListener.disable();
            mOrientationListener.canDetectOrientation();
            mOrientationListener = null;
        }
        // Returns 180 when the device reads 260–280 degrees and the launch orientation was not
        // LANDSCAPE, or reads 80–100 and it was not REVERSE_LANDSCAPE. Otherwise it returns 0. For
        // example, a launch value of -1 with a reading of 270 gives 180, while LANDSCAPE with 270
        // gives 0.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && (mXOrientation >= 260) && (mXOrientation <= 280)) {
            result = 180;
        } else if (orientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && (mXOrientation >= 80) && (mXOrientation <= 100)) {
            result = 180;
        }
        return result;
    }

    private void startOrientationListener() {
        // Only records the latest degrees. The value is -1 (ORIENTATION_UNKNOWN) when the device
        // lies flat, and that falls outside both ranges checked in getXOrientation.
        mOrientationListener = new OrientationEventListener(this, mSensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                UnityActivity.this.mXOrientation = orientation;
            }
        };
        mOrientationListener.enable();
    }
}
