/*
 * Owns three list caches for videos, apps and games, and guards each with its own lock object.
 * init creates and initialises the caches and then schedules a background load from storage. After
 * that, the query and update methods delegate to the matching cache under its lock. These methods
 * fall back to null, false or -1 when that cache does not exist, which is the case before init and
 * after release. saveCache hands the writes to ThreadPoolService tasks and returns at once, while
 * clearCache runs on the caller's thread.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.event.AppExitSaveEvent;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 在线资源缓存管理器
 */
public class OnlineResourceCacheManager {

    // 视频列表缓存器
    private VideoDetailListCache videoListCache;
    // 应用列表缓存器
    private AppDetailListCache appListCache;
    // 游戏列表缓存器
    private GameListCache gameListCache;

    // 线程安全锁对象
    private final Object videoLock = new Object();
    /**
     * Each cache has a separate lock, so work on one list never blocks the other two. Every read
     * and write of a cache field in this class happens inside its matching lock.
     */
    private final Object appLock = new Object();
    private final Object gameLock = new Object();

    /**
     * 初始化所有缓存器
     * 创建视频、应用和游戏列表缓存器，并加载已保存的缓存数据
     */
    public void init() {
        // 初始化视频列表缓存器
        synchronized (videoLock) {
            // The object is created and initialised while the lock is held, so no other method of
            // this class can see the new instance before its init() has run.
            videoListCache = new VideoDetailListCache();
            videoListCache.init();
        }
        
        // 初始化应用列表缓存器
        synchronized (appLock) {
            appListCache = new AppDetailListCache();
            appListCache.init();
        }
        
        // 初始化游戏列表缓存器
        synchronized (gameLock) {
            gameListCache = new GameListCache();
            gameListCache.init();
        }
        
        // 加载缓存数据
        loadAllCaches();
    }

    /**
     * 释放所有缓存资源
     * 释放缓存器并置空引用
     */
    public void release() {
        // Each cache is released and then set to null, so later calls see null and return their
        // fallback values instead of touching a released object.
        synchronized (videoLock) {
            if (videoListCache != null) {
                videoListCache.release();
                videoListCache = null;
            }
        }
        synchronized (appLock) {
            if (appListCache != null) {
                appListCache.release();
                appListCache = null;
            }
        }
        synchronized (gameLock) {
            if (gameListCache != null) {
                gameListCache.release();
                gameListCache = null;
            }
        }
    }

    // ==================== 应用列表操作方法 ====================
    
    /**
     * 检查应用是否已加载缓存数据
     * @return 是否已加载缓存数据
     */
    public boolean isAppListLoaded() {
        synchronized (appLock) {
            // With no cache object this reports false, the same as an empty cache.
            return appListCache != null ? appListCache.hasCachedData() : false;
        }
    }
    
    /**
     * 获取缓存的应用详情列表
     * @return 应用详情列表，缓存器未初始化时返回null
     */
    public List<AppDetailBean> getAppList(int offset, int num) {
        synchronized (appLock) {
            // A null result means the cache object does not exist. It is a different case from
            // whatever the cache returns when that range holds no data.
            return appListCache != null ? appListCache.getAppDetailList(offset, num) : null;
        }
    }
    
    /**
     * 设置缓存的应用详情列表
     * @param newAppList 新的应用详情列表
     * @return 是否设置成功
     */
    public boolean cacheAppList(int offset, int num, List<AppDetailBean> newAppList) {
        synchronized (appLock) {
            // Returns false without storing anything when the cache does not exist. Otherwise it
            // passes on the cache's own success flag.
            return appListCache != null ? appListCache.updateAppDetailList(offset, num, newAppList) : false;
        }
    }

    // ==================== 游戏列表操作方法 ====================
    
    /**
     * 检查游戏列表是否已加载
     */
    public boolean isGameListLoaded() {
        synchronized (gameLock) {
            return gameListCache != null ? gameListCache.hasCachedData() : false;
        }
    }
    
    /**
     * 获取游戏列表（分页）
     */
    public List<VideoDetailBean> getGameList(int offset, int num) {
        synchronized (gameLock) {
            // Same null fallback as getAppList, here guarded by gameLock.
            return gameListCache != null ? gameListCache.getGameList(offset, num) : null;
        }
    }
    
    /**
     * 缓存游戏列表
     */
    public boolean cacheGameList(int offset, int num, List<VideoDetailBean> newVideoList) {
        synchronized (gameLock) {
            // The game cache takes VideoDetailBean items, the same bean type the video lists use.
            return gameListCache != null ? gameListCache.updateGameList(offset, num, newVideoList) : false;
        }
    }

    // ==================== 视频列表操作方法 ====================
    
    /**
     * 检查视频类别是否已加载缓存数据
     *
     * @return 是否已加载缓存数据
     */
    public boolean hasVideoList(String pageKey, String categoryKey) {
        synchronized (videoLock) {
            // Checks a single (pageKey, categoryKey) pair. isCacheExisted(kVideoList) is the check
            // that looks at the video cache as a whole.
            return videoListCache != null ? videoListCache.hasCategoryData(pageKey, categoryKey) : false;
        }
    }

    /**
     * 清除视频页面下各类别的缓存数据
     *
     * @return 该页面原有缓存数据并已清除时返回 true
     */
    public boolean clearVideoPage(String pageKey) {
        synchronized (videoLock) {
            // Clears every category under one page. clearVideoList below clears only one category.
            return videoListCache != null ? videoListCache.clearPage(pageKey) : false;
        }
    }

    public boolean clearVideoList(String pageKey, String categoryKey) {
        synchronized (videoLock) {
            // Returns false when there is no cache. Otherwise it returns the result of the cache's
            // clearCategory call.
            return videoListCache != null ? videoListCache.clearCategory(pageKey, categoryKey) : false;
        }
    }

    /**
     * 获取视频详情列表
     *
     * @param pageKey     页面key
     * @param categoryKey 类别key
     * @param offset      起始位置
     * @param num         需要数量
     * @return 视频详情列表，缓存器未初始化时返回null
     */
    public List<VideoDetailBean> getVideoList(String pageKey, String categoryKey, int offset, int num) {
        synchronized (videoLock) {
            // offset and num are passed to the cache unchanged. Any range checks are left to
            // VideoDetailListCache.
            return videoListCache != null ? videoListCache.getVideoDetailList(pageKey, categoryKey, offset, num) : null;
        }
    }

    /**
     * 缓存视频详情列表
     * @param offset       起始位置
     * @param num          数量
     * @param newVideoList 传入的新视频详情列表
     */
    public boolean cacheVideoList(String pageKey, String categoryKey, int offset, int num, List<VideoDetailBean> newVideoList) {
        synchronized (videoLock) {
            // Stores one page of results for the pair at the given offset. Returns false when
            // there is no cache.
            return videoListCache != null ? videoListCache.updateVideoDetailList(pageKey, categoryKey, offset, num, newVideoList) : false;
        }
    }

    /**
     * 获取指定视频分类的完整数量
     *
     * @param pageKey     页面key
     * @param categoryKey 类别key
     * @return 该类别的完整视频数量，缓存器未初始化时返回-1
     */
    public int getVideoListCount(String pageKey, String categoryKey) {
        synchronized (videoLock) {
            // -1 marks a missing cache so callers can tell it apart from a category whose count is
            // 0.
            return videoListCache != null ? videoListCache.getCategoryCount(pageKey, categoryKey) : -1;
        }
    }
    
    // ==================== 缓存管理方法 ====================
    
    /**
     * 初始加载所有缓存数据
     * 在文件读取线程中依次加载所有缓存
     */
    public void loadAllCaches() {
        // The load runs as a kFileRead pool task, so the is…Loaded checks can return false until
        // the task has finished. Each cache is loaded under its own lock, one after another:
        // video, app, then game. A cache released before the task runs is skipped through the null
        // checks.
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, new Runnable() {
            @Override
            public void run() {
                // 加载视频列表缓存
                synchronized (videoLock) {
                    if (videoListCache != null) {
                        videoListCache.loadFromFile();
                    }
                }
                // 加载应用列表缓存
                synchronized (appLock) {
                    if (appListCache != null) {
                        appListCache.loadCache();
                    }
                }
                // 加载游戏列表缓存
                synchronized (gameLock) {
                    if (gameListCache != null) {
                        gameListCache.loadCache();
                    }
                }
            }
        });
    }

    /**
     * 保存指定类型的缓存数据到文件
     * 
     * @param cacheType 要保存的缓存类型
     *                  <ul>
     *                  <li>kVideoList: 保存视频列表</li>
     *                  <li>kAppList: 保存应用列表</li>
     *                  <li>kGameList: 保存游戏列表</li>
     *                  <li>kALL: 保存全部类型的缓存数据</li>
     *                  </ul>
     * 
     * @param saveSource 保存来源
     *                   <ul>
     *                   <li>kAppExit: 应用退出时的保存</li>
     *                   </ul>
     *                   仅在 cacheType 为 kALL 时使用
     *                   当 cacheType 为 kALL 且 saveSource 为 kAppExit 时，保存完成后发送 AppExitSaveEvent 事件
     * 
     * @see OnlineResourceCache.CacheType
     * @see OnlineResourceCache.SaveSource
     * @see com.baidu.vrbrowser.common.event.AppExitSaveEvent
     */
    public void saveCache(OnlineResourceCache.CacheType cacheType, OnlineResourceCache.SaveSource saveSource) {
        // Each case queues one kFileWrite task and returns right away, so the data is not yet
        // saved when this call returns. saveSource is read only in the kALL case. A null cacheType
        // throws NullPointerException at the switch.
        switch (cacheType) {
            case kVideoList:
                ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (videoLock) {
                            if (videoListCache != null) {
                                videoListCache.saveToFile();
                            }
                        }
                    }
                });
                break;
            case kAppList:
                ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (appLock) {
                            if (appListCache != null) {
                                appListCache.saveCache();
                            }
                        }
                    }
                });
                break;
            case kGameList:
                ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (gameLock) {
                            if (gameListCache != null) {
                                gameListCache.saveCache();
                            }
                        }
                    }
                });
                break;
            case kALL:
                // All three saves run one after another inside a single task. Each lock is held
                // only during its own save and never together with another.
                ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
                    @Override
                    public void run() {
                        synchronized (videoLock) {
                            if (videoListCache != null) {
                                videoListCache.saveToFile();
                            }
                        }
                        synchronized (appLock) {
                            if (appListCache != null) {
                                appListCache.saveCache();
                            }
                        }
                        synchronized (gameLock) {
                            if (gameListCache != null) {
                                gameListCache.saveCache();
                            }
                        }
                        // The event is posted only after all three save calls have returned. An
                        // exit handler that waits for it knows the writes have been attempted.
                        if (saveSource == OnlineResourceCache.SaveSource.kAppExit) {
                            // The event is posted from the pool thread, so subscribers using
                            // EventBus's default posting mode run on that thread.
                            EventBus.getDefault().post(new AppExitSaveEvent());
                        }
                    }
                });
                break;
        }
    }

    /**
     * 清除指定类型的缓存数据
     * 
     * @param cacheType 要清除的缓存类型
     *                  <ul>
     *                  <li>kVideoList: 清除视频列表缓存</li>
     *                  <li>kAppList: 清除应用列表缓存</li>
     *                  <li>kGameList: 清除游戏列表缓存</li>
     *                  <li>kALL: 清除所有类型的缓存数据</li>
     *                  </ul>
     */
    public void clearCache(OnlineResourceCache.CacheType cacheType) {
        // Unlike saveCache, clearing happens on the calling thread, and the caller may block while
        // a load or save holds the same lock.
        switch (cacheType) {
            case kVideoList:
                synchronized (videoLock) {
                    if (videoListCache != null) {
                        videoListCache.clearAll();
                    }
                }
                break;
            case kAppList:
                synchronized (appLock) {
                    if (appListCache != null) {
                        appListCache.clearCacheData();
                    }
                }
                break;
            case kGameList:
                synchronized (gameLock) {
                    if (gameListCache != null) {
                        gameListCache.clearCacheData();
                    }
                }
                break;
            case kALL:
                // Locks are taken one after another and never nested, so this path cannot deadlock
                // against the save and load tasks, which take them in the same order.
                synchronized (videoLock) {
                    if (videoListCache != null) {
                        videoListCache.clearAll();
                    }
                }
                synchronized (appLock) {
                    if (appListCache != null) {
                        appListCache.clearCacheData();
                    }
                }
                synchronized (gameLock) {
                    if (gameListCache != null) {
                        gameListCache.clearCacheData();
                    }
                }
                break;
        }
    }
    
    /**
     * 检查指定类型的缓存是否已存在
     * @param cacheType 要检查的缓存类型
     * @return 是否存在缓存数据
     */
    public boolean isCacheExisted(OnlineResourceCache.CacheType cacheType) {
        // The switch has no case for kALL, so that value keeps this initial false.
        boolean result = false;
        
        switch (cacheType) {
            case kVideoList:
                synchronized (videoLock) {
                    // Videos use hasAnyData, which spans all pages and categories. Apps and games
                    // use hasCachedData.
                    result = videoListCache != null ? videoListCache.hasAnyData() : false;
                }
                break;

            case kAppList:
                synchronized (appLock) {
                    result = appListCache != null ? appListCache.hasCachedData() : false;
                }
                break;

            case kGameList:
                synchronized (gameLock) {
                    result = gameListCache != null ? gameListCache.hasCachedData() : false;
                }
                break;
        }
        
        return result;
    }
}
