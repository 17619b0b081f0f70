/*
 * Opens the Unity activity, its guide screens and the glasses-selection screen, either from events
 * or from direct calls. After init() registers the singleton with the default EventBus, a posted
 * UnityEntryEvent reaches onUnityEntryReceiver. That method goes straight to UnityActivity or,
 * when a guide is wanted, opens the glasses-selection guide on a first run and the
 * landscape-switch guide otherwise. A LaunchGlassSettingEvent, or a call through
 * UnityEventHandler, opens GlassSelectActivity for a result. Every other start goes through
 * startActivityInternal, which sets task flags and decides whether a result is requested.
 */
package com.baidu.vrbrowser2d.ui.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.module.glass.settings.GlassSettingParams;
import com.baidu.vrbrowser.unity.listener.UnityEventListener;
import com.baidu.vrbrowser.unity.events.LaunchGlassSettingEvent;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser.utils.constant.SharedPreferencesKeys;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GlassSelectActivity;
import com.baidu.vrbrowser2d.ui.mine.glassselect.GuideGlassSelectActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 如果用unity模块的功能，需要往unity模块传递参数，请参考这个对外入口类.
 */
public class UnityEntrance {
    /**
     * Request code meaning no result is wanted. UnityEventHandler maps launches that want no
     * result to it, and it matches the UnityEntryEvent value that startActivityInternal compares
     * against.
     */
    public static final int DEFAULT_REQUESTCODE = -1;
    private static final String TAG = "UnityEntrance";

    private static UnityEntrance mInstance = null;

    private UnityEntrance() {

    }

    /**
     * Creates the single instance lazily and re-checks null inside the class lock, so two threads
     * racing on the first call do not each build one.
     */
    public static UnityEntrance getInstance() {
        if (mInstance == null) {
            synchronized (UnityEntrance.class) {
                if (mInstance == null) {
                    mInstance = new UnityEntrance();
                }
            }
        }

        return mInstance;
    }

    /**
     * Must be called before events are posted, because EventBus delivers only to registered
     * subscribers.
     */
    public void init() {
        EventBus.getDefault().register(this);
    }

    public void unInit() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 启动LandscapeSwitchGuideActivity.
     * 该Activity给用户展示切换全景和普通模式的引导
     * @param from 从哪个activity启动
     * @param data 往引导activity传递参数
     * @param requestCode  -1：无返回值方式；否则为有返回值方式，需要当前activity实现onActivityResult接口
     */
    public void startLandscapeSwitchGuideActivity(@NonNull final Context from, final Bundle data,
                                                  final int requestCode) {
        startActivityInternal(from, LandscapeSwitchGuideActivity.class, data, requestCode);
    }

    /**
     * 需要引导的话，就启动引导，根据情况是否需要眼镜选择引导，都走到unity
     * 内部有判断
     * @param from 从哪个activity启动
     * @param data 往引导activity传递参数
     * @param requestCode  -1：无返回值方式；否则为有返回值方式，需要当前activity实现onActivityResult接口
     */
    public void startWithGuide(@NonNull final Context from, final Bundle data,
                                      final int requestCode) {
        // Example: if both stored flags read 0, this opens GuideGlassSelectActivity; if either
        // reads 1, the landscape-switch guide opens instead.
        if (needGlassSelectGuide()) {
            startGuideGlassSelectActivity(from, data, requestCode);
        } else {
            startLandscapeSwitchGuideActivity(from, data, requestCode);
        }
    }

    /**
     * 启动unity模块.
     * @param from 从哪个activity启动
     * @param data 往unity模块传递参数
     * @param requestCode -1：无返回值方式；否则为有返回值方式，需要当前activity实现onActivityResult接口
     */
    private void startUnityActivity(@NonNull final Context from, final Bundle data,
                                    final int requestCode) {
        startActivityInternal(from, UnityActivity.class, data, requestCode);
    }

    /**
     * 首次启动时,需要显示眼镜选择引导
     * @param from 从哪个activity启动
     * @param data 往引导activity传递参数
     * @param requestCode -1：无返回值方式；否则为有返回值方式，需要当前activity实现onActivityResult
     *                接口
     */
    private void startGuideGlassSelectActivity(@NonNull final Context from, final Bundle data,
                                               final int requestCode) {
        startActivityInternal(from, GuideGlassSelectActivity.class, data, requestCode);
    }

    /**
     * 启动activity基础方法.
     * @param from 从哪个activity启动
     * @param activityToStart 要启动的activity
     * @param data 传递参数
     * @param requestCode -1：无返回值方式；否则为有返回值方式，需要当前activity实现onActivityResult接口
     */
    private void startActivityInternal(@NonNull final Context from,
                                       @NonNull final Class<?> activityToStart, Bundle data,
                                       final int requestCode) {
        // A null context returns quietly despite the annotation, so the caller gets no screen
        // rather than a crash.
        if (from == null) {
            return;
        }

        LogUtils.d(TAG, String.format("startActivityInternal: from=%s", from.getClass().toString()));

        Intent intent = new Intent(from, activityToStart);

        if (data != null) {
            intent.putExtras(data);
            LogUtils.d(TAG, String.format("startActivityInternal: extras=%s", data.toString()));
        }

        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // Activity, such as the application.
        if (!(from instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // A code of -1 means a plain start. Any other code asks for a result, but only an Activity
        // can receive onActivityResult, so any other context falls back to a plain start and the
        // code is dropped.
        if (requestCode == UnityEntryEvent.DEFAULT_REQUESTCODE) {
            // 如果是非默认参数，则说明外部传递了自定义requestCode，调用startActivityForResut方式，
            // 即当前activity需要实现onActivityResult方法
            from.startActivity(intent);
        } else {
            if (from instanceof Activity) {
                ((Activity) from).startActivityForResult(intent, requestCode);
            } else {
                from.startActivity(intent);
            }
        }
    }

    /**
     * 是否需要眼镜选择引导
     *
     * @return true，需要引导; false，不需要
     */
    private boolean needGlassSelectGuide() {
        int isFirstInstalled = SharedPreferencesHelper.getInstance()
                .getInt(SharedPreferencesKeys.keyFirstStartedAfterFirstInstall);
        int isFirstOpenGlassSelect = SharedPreferencesHelper.getInstance()
                .getInt(SharedPreferencesKeys.keyFirstOpenGlassSelect);

        // The guide is needed only when neither flag equals 1; for example, 0 and 0 give true,
        // while 1 and 0 give false.
        if (isFirstInstalled != 1 && isFirstOpenGlassSelect != 1) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * EventBus runs this on the main thread, so activities can be started even when the event was
     * posted from a background thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnityEntryReceiver(UnityEntryEvent event) {
        if (event == null || event.from == null) {
            return;
        }

        // isNeedLandscapeSwitchGuide defaults to true, so only the four-argument UnityEntryEvent
        // constructor given false skips the guides.
        if(event.isNeedLandscapeSwitchGuide) {
            startWithGuide(event.from, event.data, event.requestCode);
        } else {
            startUnityActivity(event.from, event.data, event.requestCode);
        }
    }

    //接受事件，启动
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLaunchGlassSettingReceiver(LaunchGlassSettingEvent launchevent) {
        if (launchevent == null || launchevent.from == null) {
            return;
        }

        Bundle data = new Bundle();
        data.putBoolean("isFromUnity", launchevent.isFromUnity);

        Intent intent = new Intent(launchevent.from, GlassSelectActivity.class);
        intent.putExtras(data);

        // Always asks for a result. A negative code such as DEFAULT_REQUESTCODE makes Android
        // treat this as a plain start and deliver no result.
        launchevent.from.startActivityForResult(intent, launchevent.requestCode);
    }

    /**
     * Handles in the Unity process what Unity asks of the 2D screens: the glasses settings open
     * from the Unity activity as the LaunchGlassSettingEvent does.
     */
    public static class UnityEventHandler implements UnityEventListener {
        @Override
        public void onLaunchGlassSetting(GlassSettingParams params) {
            // Calls the receiver directly rather than posting through EventBus, so this works even
            // if init() was never called. For example, forResult true with requestCode 5 uses 5,
            // while forResult false uses -1.
            LaunchGlassSettingEvent event = new LaunchGlassSettingEvent();
            event.from = params.activity;
            event.isFromUnity = true;
            event.requestCode = params.forResult ? params.requestCode : DEFAULT_REQUESTCODE;
            getInstance().onLaunchGlassSettingReceiver(event);
        }
    }
}
