/*
 * Process-wide model entry point that brings up and tears down the app's data services and signals
 * when startup preloading is done. init registers with EventBus, creates the local data source and
 * push service, and starts the startup, config and panorama managers; unInit releases what this
 * class holds and unregisters. The lazily created sources are built and initialised inside getters
 * that lock on the instance, and unInit nulls them so the next getter builds fresh ones. The
 * preload signal needs two flags, imageReady, cleared by beginImageLoad and set by the first image
 * load callback, and preloadFinished, set by the first feeds preload event; whichever arrives last
 * posts PreloadMessageEvent.
 */
package com.baidu.vrbrowser.appmodel;

import android.graphics.Bitmap;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.model.account.AppCacheManager;
import com.baidu.vrbrowser.appmodel.model.channelaction.ChannelActionManager;
import com.baidu.vrbrowser.appmodel.model.channelaction.LocalDataSourceImpl;
import com.baidu.vrbrowser.appmodel.model.startup.AppConfigManager;
import com.baidu.vrbrowser.appmodel.model.startup.StartupManager;
import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.appmodel.model.feeds.impl.CachedFeedsDataSource;
import com.baidu.vrbrowser.appmodel.model.feeds.impl.HistoryFeedsDataSource;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.appmodel.model.panorama.PanoramaImageManager;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationModel;
import com.baidu.vrbrowser.appmodel.model.pushnotification.PushNotificationServiceImpl;
import com.baidu.vrbrowser.common.eventsbus.PreloadMessageEvent;
import com.baidu.vrbrowser.service.network.NetworkPolicyManager;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 入口类
 */
public class ModelEntry implements ImageLoader.ImageLoadListener
{
    private final String TAG = getClass().getSimpleName();
    /**
     * Starts true, so preloading waits for an image only after beginImageLoad has been called.
     */
    private boolean imageReady = true;
    /**
     * Never reset to false, so once it is set, later startPreload calls can post
     * PreloadMessageEvent right away.
     */
    private boolean preloadFinished = false;

    private FeedsDataSource feedsDataSource;
    private PushNotificationModel pushService;
    private ChannelActionManager localDataSource;
    /**
     * volatile makes the unlocked null check in getInstance see a fully built instance published
     * by another thread.
     */
    private static volatile ModelEntry instance;

    private boolean initialized = false;

    public void beginImageLoad()
    {
        // Must be called before the image finishes loading; an earlier onImageLoaded has already
        // returned without changing anything.
        imageReady = false;
    }

    /**
     * 获取ModelEntry对象，单例模式
     */
    public static ModelEntry getInstance()
    {
        if (instance == null)
        {
            synchronized (ModelEntry.class)
            {
                if (instance == null)
                {
                    instance = new ModelEntry();
                }
            }
        }

        return instance;
    }

    /**
     * 初始化Model
     */
    public void init()
    {
        synchronized (this)
        {
            // Repeated init calls do nothing until unInit clears the flag.
            if (!initialized)
            {
                Logger.info(TAG, "modelentry-init begin.");
                // Registration comes first, so events posted while the managers below start can
                // already reach this object's subscriber methods.
                EventBus.getDefault().register(this);

                // Called only for its side effect of creating and initialising the local data
                // source now; the return value is not needed.
                getLocalDataSource();
                getPushService().start();

                StartupManager.getInstance().start();

                AppConfigManager.getInstance().start();

                PanoramaImageManager.getInstance().init();

                initialized = true;

                Logger.info(TAG, "modelentry-init end.");

                ImageLoader.getInstance().addListener(this);
            }
        }
    }

    /**
     * 卸载Model
     */
    public void unInit()
    {
        synchronized (this)
        {
            if (initialized)
            {
                // Cleared first, inside the same lock as init, so a concurrent init waits and then
                // runs a full init again.
                initialized = false;

                Logger.info(TAG, "modelentry-unInit begin.");

                // pushService is non-null here because init created it; if it were null,
                // getPushService would build a new one just to stop it.
                getPushService().stop();
                getPushService().unInit();
                pushService = null;

                EventBus.getDefault().unregister(this);

                if (feedsDataSource != null)
                {
                    feedsDataSource.unInit();
                    feedsDataSource = null;
                }

                if (localDataSource != null)
                {
                    localDataSource.unInit();
                    localDataSource = null;
                }

                ImageLoader.getInstance().removeListener(this);

                PanoramaImageManager.getInstance().unInit();

                Logger.info(TAG, "modelentry-unInit end.");
            }
        }
    }

    /**
     * 开始预加载feeds
     */
    public void startPreload()
    {
        synchronized (this)
        {
            // Preload is requested on every call; if both flags are already set, for example on a
            // later call, the finished event is posted straight away.
            getFeedsDataSource().preload();

            if (isPreloadReady())
            {
                postPreloadFinished();
            }
        }
    }

    /**
     * 获取主数据源
     */
    public FeedsDataSource getFeedsDataSource()
    {
        synchronized (this)
        {
            // Created and initialised once per init cycle; unInit releases it and sets it to null
            // so the next call builds a new one.
            if (feedsDataSource == null)
            {
                feedsDataSource = new CachedFeedsDataSource();
                feedsDataSource.init();
            }

            return feedsDataSource;
        }
    }

    /**
     * 创建新的数据源
     */
    public FeedsDataSource newFeedsDataSource()
    {
        synchronized (this)
        {
            // A new instance on every call that is not kept in a field, so the caller owns it and
            // unInit does not release it.
            return new HistoryFeedsDataSource();
        }
    }

    /**
     * 获取缓存管理器
     */
    public AppCacheManager getAppCacheManager()
    {
        synchronized (this)
        {
            return AppCacheManager.getInstance();
        }
    }

    /**
     * 获取消息推送服务
     */
    public PushNotificationModel getPushService()
    {
        synchronized (this)
        {
            if (pushService == null)
            {
                pushService = new PushNotificationServiceImpl();
                pushService.init();
            }

            return pushService;
        }
    }

    /**
     * 获取本地数据源
     */
    public ChannelActionManager getLocalDataSource()
    {
        synchronized (this)
        {
            if (localDataSource == null)
            {
                localDataSource = new LocalDataSourceImpl();
                localDataSource.init();
            }

            return localDataSource;
        }
    }

    /**
     * 网络变化时，在开启仅wifi选项且非wifi网络的情况下通知处理
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent)
    {
        // With no stored preference the default is true, so by default any switch to a non-wifi
        // network triggers the non-wifi handling.
        boolean isChecked = ConfigManager.getInstance().getBoolean(PrefKeys.cacheOnlyWhenWifi, true);

        // The subscriber uses POSTING mode, so this runs on whichever thread posted the event.
        if (isChecked && !NetworkUtils.isWifiConnected())
        {
            NetworkPolicyManager.getInstance().onNonWifiNetwork();
        }
    }

    // feeds预加载完成
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFeedsPreload(FeedsDataSource.ExtraFeedsHolder preoladEvent)
    {
        // Only the first feeds event counts; it is delivered on the main thread.
        if (preloadFinished == false)
        {
            preloadFinished = true;

            if (isPreloadReady())
            {
                postPreloadFinished();
            }
        }
    }

    // 图片加载完成
    @Override
    public void onImageLoaded(Bitmap bm)
    {
        // Acts only while an image load is pending, so loads after the first one, or without
        // beginImageLoad, post nothing.
        if (imageReady == false)
        {
            imageReady = true;

            if (isPreloadReady())
            {
                postPreloadFinished();
            }
        }
    }

    // 预加载是否完成
    private boolean isPreloadReady()
    {
        // Both must be true; for example, feeds finished but image pending gives false, and the
        // later onImageLoaded then posts.
        boolean bRes = imageReady && preloadFinished;

        return bRes;
    }

    // 通知预加载完成
    private void postPreloadFinished()
    {
        EventBus.getDefault().post(new PreloadMessageEvent("preload finished!"));
    }
}
