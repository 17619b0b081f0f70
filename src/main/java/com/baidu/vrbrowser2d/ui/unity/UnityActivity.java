/*
 * Hosts the Unity VR scene and bridges it to the Android side of the app. Public methods here are
 * called from Unity, and replies go back through UnityPlayer.UnitySendMessage to the "VRPresenter"
 * object as strings, mostly JSON. onCreate registers this activity with the VideoPresenter and
 * UnityPresenter singletons, registers network and home-key receivers and a proximity listener,
 * then requests the first scene; onDestroy undoes these steps. UnityContract.View callbacks from
 * the presenter are relayed to Unity. onPause and onResume share static timestamps that drive
 * usage-time reports and a hot-startup event after a long background stay.
 */
package com.baidu.vrbrowser2d.ui.unity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.basemodule.report.Reporter;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.sw.library.utils.Utility;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser2d.HeartbeatModels;
import com.baidu.vrbrowser2d.PresenterManager;
import com.baidu.vrbrowser2d.SupplyIdController;
import com.baidu.vrbrowser.common.bean.GlassBean;
import com.baidu.vrbrowser2d.constant.APIList;
import com.baidu.vrbrowser2d.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.events.AppStartupEvent;
import com.baidu.vrbrowser2d.events.AppTimeUsingEvent;
import com.baidu.vrbrowser2d.ui.common.model.IModel;
import com.baidu.vrbrowser2d.ui.common.model.OnModelLoadedListener;
import com.baidu.vrbrowser2d.ui.mine.deviceadjust.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.DeviceInfoPresenter;
import com.baidu.vrbrowser.utils.AppUtils;
import com.baidu.vrbrowser2d.ui.video.VideoPresenter;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.PermissionUtilInSelfUtils;
import com.baidu.vrbrowser.report.RepoterProxy;
import com.baidu.vrbrowser2d.utils.StackTraceHelper;
import com.baidu.vrbrowser2d.utils.UnityPerformanceHelper;
import com.baidu.vrbrowser2d.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.unity.GoogleUnityActivity;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UnityContract.View so presenter results can be pushed into Unity. setPresenter stores
 * a presenter, but the calls below go to UnityPresenter.getInstance().
 */
public class UnityActivity extends GoogleUnityActivity implements UnityContract.View {

    private static final int REQUEST_PERMISSION_RECORD_AUDIO = 0;
    private static final int REQUEST_CODE_GLASS_SELECT_ACTIVITY = 1;
    private static final String PROCESS_NAME = "com.baidu.vrbrowser.unity";

    private UnityContract.Presenter mPresenter;

    private String TAG = getClass().getSimpleName();

    private HomeKeyBroadcastReceiver mHomeKeyClickReceiver = null;
    private UnityBroadcastReceiver mUnityBroadcastReceiver = null;

    private AudioManager mAudioManager = null;
    /**
     * -1 means the maximum has not been read yet. getMaxStreamMusicVolume fills it lazily, and
     * setStreamMusicVolume does nothing while it is still -1.
     */
    private int mMaxStreamMusicVolume = -1;

    //用户双击退出的标志
    private boolean bDelayExit = false;
    /**
     * Time of the last back press that armed the double-press exit. It is only read when
     * bDelayExit is true.
     */
    private long mPressedTime = 0;

    /**
     * Minimum background stay of 30,000 ms before onResume posts a hot-startup event.
     */
    private static long timerDuration = 1000 * 30;
    /**
     * Elapsed-realtime mark set on every pause and resume. It is static, so it outlives a single
     * activity instance within the process. While it is 0 no pause has happened yet, and onResume
     * skips the startup event.
     */
    private static long sElapsedTimeSinceLastPause = 0;

    private SensorManager mSensorManager;
    private Sensor mProximitySensor;
    /**
     * Kept so onDestroy can unregister it. It stays null when the device has no proximity sensor.
     */
    private SensorEventListener mProximityListener;

    /**
     * Static, so once setTestMode runs, searches use the test request path for the rest of the
     * process. Nothing in this class clears it.
     */
    private static boolean isTestMode = false;

    /**
     * Wall-clock start and end of the current foreground stretch. onResume and onPause set them,
     * and the static reportUseTime consumes them.
     */
    private static long activityStartTime = 0;
    private static long activityEndTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        // 统计unity进程打开
        RepoterProxy.reportUnityProcessStartup();

        // 简单防止3D场景在连续操作时出现息屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        UnityPerformanceHelper.getInstance().init();

        // Both singletons get this activity so their results can reach Unity. onDestroy passes
        // null to both to drop the reference.
        VideoPresenter.getInstance().setUnityActivity(this);
        LogUtils.d(TAG, "onCreate bindUnityActivity! ");

        UnityPresenter.getInstance().bindUnityActivity(this);

        // Any Wi-Fi or connectivity change triggers UnityBroadcastReceiver, which classifies the
        // current network and notifies Unity.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mUnityBroadcastReceiver = new UnityBroadcastReceiver();
        registerReceiver(mUnityBroadcastReceiver, filter);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // mAudioManager must be assigned first, because getMaxStreamMusicVolume reads from it
        // while the cached value is still -1.
        mMaxStreamMusicVolume = getMaxStreamMusicVolume();

        mHomeKeyClickReceiver = new HomeKeyBroadcastReceiver();
        // Home presses show up only as a close-system-dialogs broadcast, so a receiver for that
        // action is needed to report them.
        registerReceiver(mHomeKeyClickReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        // 3D内接近传感器获取，Unity的Input暴露的API只能获取加速度信息，
        // 所以这里直接获取until的SensorManager获取
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // getDefaultSensor returns null on devices without a proximity sensor. In that case no
        // listener is registered and mProximityListener stays null.
        mProximitySensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

        if (mProximitySensor != null) {
            mSensorManager.registerListener(mProximityListener = new SensorEventListener() {
                @Override
                public void onSensorChanged(SensorEvent sensorEvent) {
                    float[] value = sensorEvent.values;
                    if (value.length > 0) {
                        float distance = value[0];
                        float range = mProximitySensor.getMaximumRange();
                        JsonObject jsonObject = new JsonObject();
                        // A reading at the sensor's maximum range means nothing is near, and the
                        // 1e-6 tolerance absorbs float rounding. Example with a 5.0 max range: a
                        // reading of 5.0 sends sensorClose 0, and a reading of 0.0 sends 1.
                        if (distance >= range - 1e-6) {
                            jsonObject.addProperty("sensorClose", 0);
                        } else {
                            jsonObject.addProperty("sensorClose", 1);
                        }
                        UnityPlayer.UnitySendMessage("VRPresenter", "onSensorChanged", jsonObject.toString());
                        LogUtils.d(TAG, "onSensorChanged value:" + distance + ", maxRange:" + range);
                    }
                }

                @Override
                public void onAccuracyChanged(Sensor sensor, int accuracy) {

                }
            }, mProximitySensor, SensorManager.SENSOR_DELAY_GAME);
        }

        // 请求录音权限
        PermissionUtilInSelfUtils.ShowSystemAudioRecordPermissionDialog(this);

        // Runs last, so the scene request goes out after the presenters, receivers and listener
        // are in place.
        navScene();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.d(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("UnityActivity", "onDestroy");
        // Flushes any unreported foreground time. If onPause has already reported, start equals
        // end and this call posts nothing.
        reportUseTime();
        VideoPresenter.getInstance().setUnityActivity(null);
        UnityPresenter.getInstance().bindUnityActivity(null);
        UnityPerformanceHelper.getInstance().unInit();

        // Both receivers were registered unconditionally in onCreate, so both are unregistered
        // here. The sensor listener is unregistered only if one was created.
        unregisterReceiver(mHomeKeyClickReceiver);
        unregisterReceiver(mUnityBroadcastReceiver);
        if (mProximityListener != null) {
            mSensorManager.unregisterListener(mProximityListener);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.d(TAG, "onNewIntent");
        // Replaces the stored intent so later getIntent calls see the new extras. navScene is not
        // rerun here, so this call alone does not change the scene.
        setIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown");

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                LogUtils.d(TAG, "onKeyDown + KEYCODE_BACK");
                // Double-press mode: a press more than 2000 ms after the previous one only records
                // its time, and a second press within 2000 ms exits. Example: presses at 10,000
                // and 11,500 ms exit on the second; presses at 10,000 and 13,000 ms only re-arm.
                if (bDelayExit) {
                    long mNowTime = System.currentTimeMillis();
                    if (mNowTime - mPressedTime > 2000) {
                        mPressedTime = mNowTime;
                        break;
                    }
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Back);
                    RepoterProxy.reportExit(2);
                    exit();
                } else {
                    RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Back);
                    RepoterProxy.reportExit(2);
                    exit();
                }
            }
            break;
            case KeyEvent.KEYCODE_MENU: {
                LogUtils.d(TAG, "onKeyDown + KEYCODE_MENU");
                RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Menu);
            }
            break;
            default: {
                LogUtils.d(TAG, "onKeyDown no match");
            }
            break;
        }

        // Every key, including back after exit() has been queued, is still passed to the
        // superclass handler.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setPresenter(UnityContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onCommonNotificationFrom2DTo3D(String msg) {
        LogUtils.d(TAG, "onCommonNotificationFrom2DTo3D with msg: " + msg);
        UnityPlayer.UnitySendMessage("VRPresenter", "onCommonNotificationFrom2DTo3D", msg);
    }

    @Override
    public void onBatteryChange(String ratio) {
        UnityPlayer.UnitySendMessage("VRPresenter", "onBatteryChange", ratio);
    }

    /**
     * unity API
     * 获取Stream Music的最大音量
     */
    public int getMaxStreamMusicVolume() {
        // The maximum is queried once and then cached, so later calls and the clamp in
        // setStreamMusicVolume reuse the same value.
        if (-1 == mMaxStreamMusicVolume) {
            mMaxStreamMusicVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
        LogUtils.d(TAG, "unity calls getMaxStreamMusicVolume, return value is: " + mMaxStreamMusicVolume);
        return mMaxStreamMusicVolume;
    }

    public int getCurrentStreamMusicVolume() {
        // Returns -1 when there is no audio manager, the same sentinel used for the maximum
        // volume.
        int nCurVolume = -1;
        if (null != mAudioManager) {
            nCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        LogUtils.d(TAG, "unity calls getCurrentStreamMusicVolume, return value is: " + nCurVolume);
        return nCurVolume;
    }

    /**
     * unity API
     * 设置Stream Music的音量
     */
    public void setStreamMusicVolume(int value) {
        LogUtils.d(TAG, "unity calls setStreamMusicVolume, input value is: " + value);
        if (null != mAudioManager && -1 != mMaxStreamMusicVolume) {
            int finalVal = 0;
            // Clamps the request into 0..max. Example with a maximum of 15: 20 becomes 15, -3
            // becomes 0, and 7 stays 7.
            if (value < 0) {
                finalVal = 0;
            } else if (value > mMaxStreamMusicVolume) {
                finalVal = mMaxStreamMusicVolume;
            } else {
                finalVal = value;
            }

            // Flags 0 changes the music stream silently, with no system volume panel.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, finalVal, 0);
            LogUtils.d(TAG, "unity calls setStreamMusicVolume success!");
        }
    }

    //获取当前眼镜的信息
    public void launchGlassSetting() {
        LogUtils.d(TAG, "launchGlassSetting");
        // Posted to the UI thread via UnityPlayer.currentActivity, so the activity launch runs
        // there whichever thread Unity called from.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean("isFromUnity", true);
                Intent i = new Intent(UnityActivity.this, GlassSelectActivity.class);
                i.putExtras(args);
                // The chosen glass comes back through onActivityResult under this request code.
                startActivityForResult(i, REQUEST_CODE_GLASS_SELECT_ACTIVITY);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful glass selection is forwarded. Cancelled or unrelated results are
        // ignored.
        if (requestCode == REQUEST_CODE_GLASS_SELECT_ACTIVITY && resultCode == RESULT_OK) {
            String glassConfig = data.getStringExtra("glassInfo");
            LogUtils.d(TAG, String.format("onActivityResult glassConfig, %s", glassConfig));
            if (!TextUtils.isEmpty(glassConfig)) {
                Gson gson = new Gson();
                // The glassInfo extra is parsed into GlassBean and re-serialized under a GlassInfo
                // key. Unity therefore receives {"GlassInfo":{...}} in the bean's field layout
                // rather than the raw extra.
                GlassBean bean = gson.fromJson(glassConfig, GlassBean.class);
                JsonObject jsonObject = new JsonObject();
                try {
                    if (bean != null) {
                        jsonObject.add("GlassInfo", gson.toJsonTree(bean));
                    }
                } catch (Exception e) {
                    LogUtils.d(TAG, "onActivityResult create GlassInfo failed!");
                } finally {
                    LogUtils.d(TAG, String.format("onActivityResult, %s", jsonObject.toString()));
                    setUserConfigure(jsonObject.toString());
                }
            }
        }
    }

    /**
     * Posted only from onResume after a background stay longer than timerDuration. PROCESS_NAME is
     * reported as the starter.
     */
    private void reportStartup() {
        EventBus.getDefault().post(new AppStartupEvent(
                1, /*int type, //0：cold，1：hot*/
                1, /*int animatedShell, // 有无闪屏广告，0:无，1:有*/
                "", /*String animatedShellUrl, // 闪屏广告地址*/
                PROCESS_NAME, /*String starter, // 从哪个activity启动，*/
                "", /*String logExtra,*/
                "" /*String utoken*/));
    }

    public void exit() {
        LogUtils.d(TAG, "exit 3d");

        // Runs on the UI thread. setResult must come before finish for the caller to receive
        // RESULT_OK with startFrom3D set.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.putExtra("startFrom3D", true);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * 获取订阅应用信息
     */
    public void getAppStoreList() {
        // Unity's request is answered by pushing the current list through a message rather than
        // returning it.
        setAppStoreList();
    }

    public void setAppStoreList() {
        // Installed-app list from the local database, passed to Unity exactly as the JSON string
        // DBHelper builds.
        String json = DBHelper.getInstance().getInstalledAppJson();
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRAppStoreList", json);
    }

    public void getScreenBrightness() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // A value of -1 means the window follows the system brightness; 0 to 1 is a fixed
        // override. Unity receives the number as text, for example "-1.0".
        String screenBrightness = String.valueOf(lp.screenBrightness);
        LogUtils.d(TAG, "getScreenBrightness triggered screenBrightness is: " + screenBrightness);
        UnityPlayer.UnitySendMessage("VRPresenter", "OnGetScreenBrightness", String.valueOf(screenBrightness));
    }

    public void setScreenBrightness(float screenBrightness) {
        // Values above 1 clamp to full brightness, and any negative value becomes -1, which hands
        // control back to the system setting. Example: 1.4 becomes 1.0 and -0.2 becomes -1.0.
        if (screenBrightness > 1.0f) {
            screenBrightness = 1.0f;
        } else if (screenBrightness < 0.0f) {
            screenBrightness = -1.0f;
        }
        LogUtils.d(TAG, "setScreenBrightness triggered screenBrightness is: " + screenBrightness);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = screenBrightness;
        // Changing the fields alone does not apply them; setAttributes pushes the new brightness
        // to the window.
        getWindow().setAttributes(lp);
    }

    public void getWebList() {
        OnModelLoadedListener listener = new OnModelLoadedListener() {
            @Override
            public void onLoadNewComplete(IModel model, String error, List data) {
                // A null result is sent as an empty list, so Unity receives [] rather than null.
                if (null == data) {
                    data = new ArrayList();
                }

                Gson gson = new Gson();
                String json = gson.toJson(data);
                updateWebList(json);

                // The listener removes itself after its first delivery, so each getWebList call
                // registers a one-shot listener on the shared hot-site model.
                HeartbeatModels.sHotSiteModel.removeListener(this);
            }
        };

        // Loading is asynchronous: the reply reaches Unity through updateWebList only when the
        // model calls the listener.
        HeartbeatModels.sHotSiteModel.loadNewData(listener);
    }

    public void updateWebList(String json) {
        UnityPlayer.UnitySendMessage("VRPresenter", "updateWebList", json);
    }

    public void getVideoList() {
        LogUtils.d(TAG, "getVideoList triggered! ");
        // Nothing is returned here; any result must come back later through the activity reference
        // VideoPresenter received in onCreate.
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

    public void setNewVideoTagList(String json) {
        LogUtils.d(TAG, "setNewVideoTagList json = " + json);
        UnityPlayer.UnitySendMessage("VRPresenter", "setNewVideoTagList", json);
    }

    public void appendMoreVideoTagList(String json) {
        LogUtils.d(TAG, "appendMoreVideoTagList json = " + json);
        UnityPlayer.UnitySendMessage("VRPresenter", "appendMoreVideoTagList", json);
    }

    public void getVideoTagListSize(final String tagName, final String subTagName) {
        // Builds the count URL from both tag names. The download reports back asynchronously
        // through the callback below.
        String url = APIList.getVideoTagListSizeAPIUrl(tagName, subTagName);

        DownloadManager.getInstance().DownloadJson(url, new DownloadManager.OnCommonDownloadCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The count is the integer stored under "data". A missing or non-integer field
                    // throws JSONException, and Unity then receives -1.
                    int size = response.getInt("data");

                    LogUtils.d(TAG, "getVideoTagListSize " + String.valueOf(size));
                    setVideoTagListSize(tagName, subTagName, size);
                } catch (JSONException e) {
                    LogUtils.d(TAG, "getVideoTagListSize -1");
                    e.printStackTrace();
                    setVideoTagListSize(tagName, subTagName, -1);
                }
            }

            @Override
            public void onError(String msg) {
                // Download errors also report -1, so Unity gets a reply for the tag pair on
                // failure too.
                setVideoTagListSize(tagName, subTagName, -1);
            }
        });
    }

    public void setVideoTagListSize(String tagName, String subTagName, int count) {
        // Echoes tagName and subTagName so Unity can match the count to its request, e.g.
        // {"tagName":"a","subTagName":"b","count":12}.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);
        jsonObject.addProperty("count", count);

        UnityPlayer.UnitySendMessage("VRPresenter", "setVideoTagListSize", jsonObject.toString());
    }

    public void setSiteList(String json) {
        LogUtils.d(TAG, "setSiteList + " + json);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRWebHome", json);
    }

    public void setVideoList(String json) {
        LogUtils.d(TAG, "setVideoList + " + json);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRVideoList", json);
    }

    public void setPanoramicList(String json) {
        LogUtils.d(TAG, "setPanoramicList + " + json);
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateVRPanoramicList", json);
    }

    public void navScene() {
        // The script and config file paths are sent ahead of the scene request.
        UnityPlayer.UnitySendMessage("VRPresenter", "SetXBaseJSFilePath", Const.jsCloudFile);
        LogUtils.d(TAG, "SetXBaseJSFilePath + " + Const.jsCloudFile);
        UnityPlayer.UnitySendMessage("VRPresenter", "SetXBaseConfigFilePath", Const.xbaseConfigFilePath);
        LogUtils.d(TAG, "SetXBaseJSFilePath + " + Const.jsCloudFile);

        // The launching intent may carry a ready-made scene request under "param". Without it,
        // Unity is told to open MainScene via {"scene":"MainScene"}.
        String strJson = getIntent().getStringExtra("param");

        if (strJson == null) {
            //默认打开主场景
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("scene", "MainScene");
            strJson = jsonObject.toString();
        }

        LogUtils.d(TAG, String.format("navScene, %s", strJson));

        if (strJson != null) {
            UnityPlayer.UnitySendMessage("VRPresenter", "ShowVRScene", strJson);
        }
    }

    public void requestNavSceneInfo(int ad_id) {
        LogUtils.d(TAG, "requestNavSceneInfo in UnityActivity, id = " + ad_id);
        // Only the id is passed on. The scene JSON returns later through switchToNavScene, which
        // the presenter calls on this view.
        UnityPresenter.getInstance().requestNavSceneInfo(ad_id);
    }

    @Override
    public void switchToNavScene(String strJson) {
        LogUtils.d(TAG, String.format("switchToNavScene, %s", strJson));
        // A null scene from the presenter sends nothing, so the current scene stays as it is.
        if (strJson != null) {
            UnityPlayer.UnitySendMessage("VRPresenter", "ShowVRScene", strJson);
        }
    }

    public void getUserConfigure() {
        // Device information is gathered synchronously and sent through the same message the glass
        // selection uses.
        String strJson = DeviceInfoPresenter.getInstance().getDeviceInfoJson();
        setUserConfigure(strJson);
    }

    public void setUserConfigure(String strJson) {
        LogUtils.d(TAG, String.format("setUserConfigure, %s", strJson));
        // Shared channel for device info from getUserConfigure and for the glass choice from
        // onActivityResult.
        UnityPlayer.UnitySendMessage("VRPresenter", "UpdateUserConfigure", strJson);
    }

    public void runApp(String packageName) {
        AppUtils.runApp(packageName);
    }

    public void startHLSLocalServer(String assetRootPath, int ranPort) {

    }

    public void stopHLSLocalServer() {

    }

    /**
     * 上传C层抛的Crash信息
     *
     * @param err   错误信息
     * @param stack 堆栈信息
     */
    public void uploadUnityException(String err, String stack) {
        // Turns Unity's stack text into Java frames. When that yields null, nothing is uploaded.
        StackTraceElement[] stackTraceElements = StackTraceHelper.makeStackTrace(stack);

        if (stackTraceElements != null) {
            Throwable throwable = new Throwable(err);
            throwable.setStackTrace(stackTraceElements);

            LogUtils.i("StackTrace", "uploadException");
            Utility.uploadExceptionToCrab(throwable);
        }
    }

    public void CommonDataReport(int cmdID, String json) {
        LogUtils.d(TAG, "[title check]CommonDataReport with cmdID: " + cmdID + ", json: " + json);
        JsonParser parser = new JsonParser();
        // Each top-level field of the JSON object becomes one report parameter keyed by the field
        // name.
        JsonObject jsonObj = parser.parse(json).getAsJsonObject();
        if (null != jsonObj) {
            Map<String, Object> map = new HashMap<>();
            Set<Map.Entry<String, JsonElement>> entrySet = jsonObj.entrySet();
            Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
            while (iter.hasNext()) {
                Map.Entry<String, JsonElement> entry = iter.next();
                String key = entry.getKey();
                // Command 2253 is never reported. Each of its fields goes to
                // UnityPerformanceHelper as the raw JsonElement, and the report call after the
                // loop is skipped.
                if (cmdID == 2253) {
                    JsonElement value = entry.getValue();
                    UnityPerformanceHelper.getInstance().updatePerformanceData(key, value);
                    continue;
                }
                JsonElement value = entry.getValue();
                // getAsString needs a primitive, or a single-element array. Any other value
                // (null, object, array) is reported as its JSON text instead.
                String strVal;
                try {
                    strVal = value.getAsString();
                } catch (RuntimeException e) {
                    strVal = value.toString();
                }
                String encodedVal = null;
                try {
                    // Values are URL-encoded as UTF-8 before reporting, so "a b&c" becomes
                    // "a+b%26c".
                    encodedVal = URLEncoder.encode(strVal, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                LogUtils.d(TAG, "[title check] add key" + key + " value=" + strVal + " encodedVal:" + encodedVal);
                map.put(key, encodedVal);
            }
            if (cmdID != 2253)
                Reporter.getInstance().report(cmdID, map);
        }
    }

    /**
     * Reports the time between the static start and end marks in whole seconds, then sets start to
     * end so the same span cannot be posted twice. Example: start 10,000 and end 75,500 give
     * 65,500 ms, posted as 65 s. Nothing is posted while end is not after start, as while the
     * activity is resumed.
     */
    public static void reportUseTime() {
        if (activityEndTime > activityStartTime) {
            long reportTotalMillis = activityEndTime - activityStartTime;
            LogUtils.d("UnityActivity", String.format("3D duration time:%d", (reportTotalMillis / 1000)));
            EventBus.getDefault().post(new AppTimeUsingEvent((int) reportTotalMillis / 1000, AppTimeUsingEvent.MSG_TYPE_TOTAL_TIME));
            activityStartTime = activityEndTime;
        }
    }

    public void Vibrator(int milliseconds) {
        LogUtils.d(TAG, String.format("Vibrator %d ms", milliseconds));
        // Non-positive durations are ignored and no vibrator service is looked up.
        if (milliseconds > 0) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(milliseconds);
        }
    }

    public void setPreferenceSettingData(int cmd, String val) {
        LogUtils.d(TAG, String.format("setPreferenceSettingData with cmdId = %d, val = %s", cmd, val));
        // Only command 0, the 3D scene distance, is stored. Other command ids are ignored.
        switch (cmd) {
            case 0: {
                SharedPreferencesHelper.getInstance().putString(SharedPreferencesKeys.key3DSceneDistance, val);
            }
            break;
        }
    }

    public void getPreferenceSettingData(int cmd) {
        LogUtils.d(TAG, String.format("getPreferenceSettingData with cmdId = %d", cmd));

        String strRet = null;
        switch (cmd) {
            case 0: {
                strRet = SharedPreferencesHelper.getInstance().getString(SharedPreferencesKeys.key3DSceneDistance);
            }
            break;
        }

        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("cmd", cmd);
        // For unknown commands strRet stays null, which Gson writes as "val":null. Example reply
        // for command 0: {"cmd":0,"val":"<stored text>"}.
        jsonObject.addProperty("val", strRet);

        UnityPlayer.UnitySendMessage("VRPresenter", "UpdatePreferenceSettingData", jsonObject.toString());
    }

    private class HomeKeyBroadcastReceiver extends BroadcastReceiver {

        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // ACTION_CLOSE_SYSTEM_DIALOGS is sent for other reasons too. Only the homekey reason
            // counts, and only while the app is in the foreground.
            if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    if (PresenterManager.getSingletonApplicationPresenter().isAppForeground()) {
                        LogUtils.d(TAG, "onKeyDown + SYSTEM_HOME_KEY");
                        RepoterProxy.reportPhysicalBtnClicked(RepoterProxy.PhysicalBtn.PhysicalBtn_Home);
                    }
                }
            }
        }
    }


    /**
     * Looks for the running process whose pid matches this process. Returns null when the process
     * list is unavailable or contains no match.
     */
    private String getCurProcessName(Context context) {
        String processName = null;

        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        if (null != mActivityManager && null != mActivityManager.getRunningAppProcesses()) {
            for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    processName = appProcess.processName;
                    break;
                }
            }

        }
        return processName;
    }

    public void checkUpdate() {
        LogUtils.d(TAG, "checkUpdate");
        UnityPresenter.getInstance().checkUpdate();
    }

    public void downloadUpdateFile() {
        LogUtils.d(TAG, "downloadUpdateFile");
        // The update download is started on the UI thread, whichever thread Unity called from.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                UnityPresenter.getInstance().downloadUpdateFile();
            }
        });
    }

    public void installApp() {
        LogUtils.d(TAG, "installApp");
        UnityPresenter.getInstance().installApp();
    }

    @Override
    public void onGetUpdateInfo(String strJson) {
        LogUtils.d(TAG, "onGetUpdateInfo json = " + strJson);
        UnityPlayer.UnitySendMessage("VRPresenter", "onGetUpdateInfo", strJson);
    }

    @Override
    public void onDownloadUpdateFileResult(String strJson) {
        LogUtils.d(TAG, "onDownloadUpdateFileResult json = " + strJson);
        UnityPlayer.UnitySendMessage("VRPresenter", "onDownloadUpdateFileResult", strJson);
    }

    @Override
    public void onProgressChange(String strJson) {
        LogUtils.d(TAG, "onProgressChange json = " + strJson);
        UnityPlayer.UnitySendMessage("VRPresenter", "onProgressChange", strJson);
    }

    @Override
    protected void onPause() {
        // The end mark is set before reportUseTime, so the foreground span that just finished is
        // posted here.
        activityEndTime = System.currentTimeMillis();
        sElapsedTimeSinceLastPause = SystemClock.elapsedRealtime();
        LogUtils.d(TAG, "onPause activityEndTime:" + activityEndTime);
        reportUseTime();
        CrabSDK.onPause(this);

        super.onPause();
        // Stat tracking runs only for supply ids of 10000 and above, the same check used in
        // onResume.
        if (BaseApplication.getSupplyID() >= 10000) {
            StatService.onPause(this);
        }
    }

    @Override
    protected void onResume() {
        activityStartTime = System.currentTimeMillis();
        long elapsedTime = SystemClock.elapsedRealtime();
        // A hot-startup event needs an earlier pause (mark above 0) and more than timerDuration of
        // elapsed time since it. Example: paused at 100,000 ms and resumed at 145,000 gives 45,000
        // > 30,000, so it fires; resuming at 120,000 does not.
        if (((elapsedTime - sElapsedTimeSinceLastPause) > timerDuration) && (sElapsedTimeSinceLastPause > 0)) {
            reportStartup();
        }

        // Resume also moves the mark, so the next check measures from the most recent pause or
        // resume.
        sElapsedTimeSinceLastPause = elapsedTime;
        LogUtils.d(TAG, "onResume activityStartTime:" + activityStartTime);
        CrabSDK.onResume(this);
        super.onResume();
        if (BaseApplication.getSupplyID() >= 10000) {
            StatService.onResume(this);
        }
    }

    public void getPermissionAllowed(int permissionId) {
        LogUtils.d(TAG, String.format("getPermissionAllowed with permissionId = %d", permissionId));

        boolean hasPermission = false;
        // Only permission id 0, audio recording, is checked. Any other id reports false.
        switch (permissionId) {
            case 0: {
                hasPermission = PermissionUtilInSelfUtils.isAudioRecordPermissionAllowed(this);
            }
            break;
            default: {
                hasPermission = false;
            }
            break;
        }

        JsonObject jsonObj = new JsonObject();
        jsonObj.addProperty("permission", permissionId);
        jsonObj.addProperty("hasPermission", hasPermission);

        // Example reply: {"permission":0,"hasPermission":true}.
        UnityPlayer.UnitySendMessage("VRPresenter", "onUpdatePermission", jsonObj.toString());
        LogUtils.d(TAG, String.format("getPermissionAllowed output = %s", jsonObj.toString()));
    }

    public void requestSearchResult(int request_id, String keyword) {
        LogUtils.d(TAG, String.format("getSearchResult with request_id:%d, keyword: %s, testMode:%d",
                request_id, keyword, isTestMode ? 1 : 0));

        // The test-mode flag only selects the presenter method. Both reply later through
        // onUpdateSearchResult.
        if (isTestMode) {
            UnityPresenter.getInstance().requestKeyWordForTest(request_id, keyword);
        } else {
            UnityPresenter.getInstance().requestKeyword(request_id, keyword);
        }
    }

    @Override
    public void onUpdateSearchResult(String keyword, String keywordResult) {
        LogUtils.d(TAG, String.format("onUpdateSearchResult with keyword: %s, result is:%s", keyword, keywordResult));
        UnityPlayer.UnitySendMessage("VRPresenter", "onUpdateSearchResult", keywordResult);
    }

    public void setTestMode() {
        LogUtils.d(TAG, "setTestMode: isTestMode = true");
        isTestMode = true;
    }

    public void requestHotSearchWord() {
        LogUtils.d(TAG, "requestHotSearchWord");
        UnityPresenter.getInstance().requestHotWord();
    }

    @Override
    public void onUpdateHotSearchWord(String hotSearchWord) {
        LogUtils.d(TAG, String.format("onUpdateHotSearchWord with hotSearchWord:%s", hotSearchWord));
        UnityPlayer.UnitySendMessage("VRPresenter", "onUpdateHotSearchWord", hotSearchWord);
    }

    public int isOfflineChannel() {
        // Unity receives 1 or 0 rather than a boolean.
        return SupplyIdController.isOfflineChannel() ? 1 : 0;
    }

    private class UnityBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.d(TAG, "dynamic broadcast receiver!");

            JsonObject jsonObject = new JsonObject();
            boolean bNetworkFailed = false;
            if (!NetworkHelper.isNetworkAvailable()) {
                bNetworkFailed = true;
            }

            // Defaults to true when the Wi-Fi-only caching preference has never been written.
            boolean isChecked = SharedPreferencesHelper.getInstance().getBoolean(SharedPreferencesKeys.keyCacheOnlyWhenWifi, true);

            // Three outcomes: no network sends cmd 0, Wi-Fi sends cmd 2, and mobile data sends cmd
            // 1 only while the Wi-Fi-only caching preference is on. Otherwise nothing is sent.
            if (bNetworkFailed) {
                jsonObject.addProperty("cmd", 0);
                jsonObject.addProperty("msg", "NetworkConnectionFailed");
                LogUtils.d(TAG, "connection failed: " + jsonObject.toString());
                onCommonNotificationFrom2DTo3D(jsonObject.toString());
            } else {
                boolean wifiAvailable = NetworkHelper.isWifiAvailable();
                if (wifiAvailable) {
                    jsonObject.addProperty("cmd", 2);
                    jsonObject.addProperty("msg", "NetworkConnectionRestored");
                    LogUtils.d(TAG, "connected  wifiAvailable:" + jsonObject.toString());
                    onCommonNotificationFrom2DTo3D(jsonObject.toString());
                } else {
                    LogUtils.d(TAG, "connected  wifi not Available:");
                    if (isChecked) {
                        jsonObject.addProperty("cmd", 1);
                        jsonObject.addProperty("msg", "NetworkSwitchToTelNet");
                        onCommonNotificationFrom2DTo3D(jsonObject.toString());
                    }
                }
            }
        }
    }
}
