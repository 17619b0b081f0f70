/*
 * Brings up and tears down the app's shared model services through one lazily created singleton.
 * init() runs a fixed startup sequence: file directories, the image loader, online resources,
 * heartbeat, the download database, device config, the Unity lifecycle, the video list and the
 * cache manager. TimeLogger times each step. Each model component is created and initialized by
 * its getter on first call, under the instance lock, so getters also work before init(), and
 * init() just forces them in order. The initialized flag stops a repeated init() or unInit() from
 * running twice. unInit() nulls the fields, so a later getter or init() builds fresh instances.
 */
package com.baidu.vrbrowser.common;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.GeneralUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.cache.CacheManager;
import com.baidu.vrbrowser.common.cache.CacheManagerImpl;
import com.baidu.vrbrowser.common.device.UserDeviceConfig;
import com.baidu.vrbrowser.common.device.UserDeviceConfigImpl;
import com.baidu.vrbrowser.common.model.store.CacheModelStore;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceManagerImpl;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadTaskManager;
import com.baidu.vrbrowser.common.unity.UnityLifecycle;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.common.videolist.VideoListManager;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.heartbeat.HeartbeatManager;
import com.baidu.vrbrowser.heartbeat.HeartbeatService;
import com.baidu.vrbrowser.heartbeat.network.HeartbeatSender;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.log.TimeLogger;

public class CommonModelEntry {
    /**
     * volatile is required for the double-checked locking in getInstance, so another thread never
     * sees a partly constructed instance.
     */
    private static volatile CommonModelEntry instance;
    private static final String TAG = "CommonModelEntry";

    private UserDeviceConfig userDeviceConfig;
    private OnlineResourceApi onlineResourceManager;
    private UnityLifecycle unityDataModel;
    private VideoListConfig videoListConfig;
    private CacheManager cacheManager;
    /**
     * Read and written only while holding this instance's lock. It becomes true only after every
     * init step has finished.
     */
    private boolean initialized = false;

    /**
     * Double-checked locking: the unlocked first check skips synchronization once the instance
     * exists, and the second check stops two racing threads from both constructing one.
     */
    public static CommonModelEntry getInstance() {
        if (instance == null) {
            synchronized (CommonModelEntry.class) {
                if (instance == null) {
                    instance = new CommonModelEntry();
                }
            }
        }
        return instance;
    }

    /**
     * Runs at most once per init/unInit cycle. The online resource manager is created before
     * getVideoListConfig, which obtains it through its getter for the video list.
     */
    public void init() {
        // Uses the same monitor as the getters. Java monitors are reentrant, so the getters called
        // below can lock it again without deadlock.
        synchronized (this) {
            if (!initialized) {
                Logger.log(TAG, "modelentry-init begin.");
                TimeLogger timeLogger = new TimeLogger("commonmodel-init");

                FileHelper.initFileDirs();

                timeLogger.addSplit("FileHelper init");
                initDownloadManager();
                timeLogger.addSplit("initDownloadManager");
                // Must run before getVideoListConfig. The video list is then handed this already
                // initialized manager instead of creating it during its own setup.
                getOnlineResourceManager();
                timeLogger.addSplit("getOnlineResourceManager");
                // Besides starting the heartbeat, this step forces creation of the CacheModelStore
                // singleton.
                initHeartbeatAndStatistics();
                timeLogger.addSplit("initCacheModel");
                DownloadManager.getInstance().init();
                timeLogger.addSplit("DBHelper init");
                getUserDeviceConfig();
                timeLogger.addSplit("getUserDeviceConfig");
                getUnityDataModel();
                timeLogger.addSplit("getUnityDataModel");
                getVideoListConfig();
                timeLogger.addSplit("getVideoListConfig");
                getCacheManager();
                timeLogger.addSplit("getCacheManager");

                // If any step above throws, the flag stays false and the next init() reruns the
                // sequence. Components already built are kept, because their getters skip non-null
                // fields.
                initialized = true;
                timeLogger.dumpToLog();
                Logger.log(TAG, "modelentry-init end.");
            }
        }
    }

    public void unInit() {
        synchronized (this) {
            if (initialized) {
                // Cleared before the teardown steps, so even if one of them throws, a later init()
                // is not blocked.
                initialized = false;
                Logger.log(TAG, "modelentry-unInit begin.");

                if (userDeviceConfig != null) {
                    userDeviceConfig.unInit();
                    userDeviceConfig = null;
                }
                if (onlineResourceManager != null) {
                    onlineResourceManager.unInit();
                    onlineResourceManager = null;
                }
                if (unityDataModel != null) {
                    unityDataModel.unInit();
                    unityDataModel = null;
                }
                if (videoListConfig != null) {
                    videoListConfig.unInit();
                    videoListConfig = null;
                }

                // Process-wide singletons (image loader, heartbeat) are released after the models
                // and before the cache manager.
                uninitDownloadManager();
                stopHeartbeat();

                if (cacheManager != null) {
                    cacheManager.unInit();
                    cacheManager = null;
                }
                Logger.log(TAG, "modelentry-unInit end.");
            }
        }
    }

    /**
     * Creates and initializes the manager once per init/unInit cycle. Outside callers such as the
     * cache models can trigger that creation themselves.
     */
    public OnlineResourceApi getOnlineResourceManager() {
        synchronized (this) {
            if (onlineResourceManager == null) {
                onlineResourceManager = new OnlineResourceManagerImpl();
                onlineResourceManager.init();
            }

            return onlineResourceManager;
        }
    }

    public UserDeviceConfig getUserDeviceConfig() {
        synchronized (this) {
            if (userDeviceConfig == null) {
                userDeviceConfig = new UserDeviceConfigImpl();
                userDeviceConfig.init();
            }
            return userDeviceConfig;
        }
    }

    /**
     * Private, so it is reached only through init().
     */
    private UnityLifecycle getUnityDataModel() {
        synchronized (this) {
            if (unityDataModel == null) {
                unityDataModel = new UnityLifecycle();
                unityDataModel.init();
            }
            return unityDataModel;
        }
    }

    public VideoListConfig getVideoListConfig() {
        synchronized (this) {
            // The setter receives the online resource manager from its getter, which creates it
            // if it does not exist yet.
            if (videoListConfig == null) {
                videoListConfig = new VideoListManager();
                // init() runs before the resource cache is attached, so VideoListManager's own
                // init cannot rely on it.
                videoListConfig.init();

                // setup video list dependencies here
                videoListConfig.setResourceCache(getOnlineResourceManager());
            }
            return videoListConfig;
        }
    }

    /**
     * 获取TS下载器
     */
    public DownloadTaskManager getTsDownloadManager() {
        // Not held in a field and not touched by unInit(); each call returns the
        // DownloadTaskManager singleton directly.
        return DownloadTaskManager.getInstance();
    }

    public CacheManager getCacheManager() {
        synchronized (this) {
            if (cacheManager == null) {
                cacheManager = new CacheManagerImpl();
                cacheManager.init();
            }
            return cacheManager;
        }
    }

    /**
     * Configures the ImageLoader singleton with the device id, the channel, the version code and
     * whether this start is the first run after a new install, then gives it the application
     * context.
     */
    private void initDownloadManager() {
        ApplicationUtils.AppRunState startupState = ApplicationUtils.getStartupState(AppContextHolder.getContext());

        ImageLoader.getInstance().init(GeneralUtils.getCuid(), AppContextHolder.getChannel(),
                ApplicationUtils.getVersionCode(AppContextHolder.getContext()),
                ApplicationUtils.AppRunState.kAppRunStateFirstRunNewInstall == startupState);

        ImageLoader.getInstance().setContext(AppContextHolder.getContext());
    }

    private void uninitDownloadManager() {
        ImageLoader.getInstance().release();
    }

    private void stopHeartbeat() {
        HeartbeatManager.getInstance().stop();
        HeartbeatService.getInstance().unInit();
    }

    /**
     * APIList mode follows the dev-channel flag, and the sender is configured from the
     * offline-channel flag before the manager and service start.
     */
    private void initHeartbeatAndStatistics() {
        // 初始化heartbeat
        APIList.setMode(ServerConfig.isDevChannel());
        HeartbeatSender.configure(ServerConfig.isOfflineChannel());
        HeartbeatSender.setContext(AppContextHolder.getContext());
        HeartbeatManager.getInstance().start();
        HeartbeatService.getInstance().init();
        CacheModelStore.getInstance();
    }
}
