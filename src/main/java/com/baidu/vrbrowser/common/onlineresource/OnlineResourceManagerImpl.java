/*
 * Serves online resources (videos, apps, games, feeds, search data) by forwarding requests to a
 * remote loader, and for paged video, app and game lists it combines that loader with a local page
 * cache. The three paged list methods pick a path by request type: kDefault serves a cached page
 * at once and then checks the network for newer data, kNormal fetches only when nothing is cached
 * (or, for videos and games, when the cached page is short and the network is up), and kRefresh
 * always fetches. A fetched page goes to the caller first and is then written to the cache, with a
 * clear beforehand on kRefresh. Cached pages always reach callers on the main thread through
 * postCacheData. Every method shares both fields, which init() sets, so init() must run before any
 * other call.
 */
package com.baidu.vrbrowser.common.onlineresource;

import android.os.Handler;
import android.os.Looper;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.ObjectHelper;
import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.vincestyling.netroid.Request;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Facade that sends network requests through RemoteResourceLoader and keeps list pages in
 * OnlineResourceCacheManager. Every call needs init() to have run first. After unInit() the fields are
 * null, so the checkNotNull guards fail on any later call.
 */
public class OnlineResourceManagerImpl implements OnlineResourceApi {

    /**
     * Log tag for the debug messages written by the list, refresh and postCacheData methods.
     */
    private static final String TAG = "OnlineResourceManagerImpl";

    /**
     * Every network request goes through this loader; it is null before init() and after unInit().
     */
    private RemoteResourceLoader remoteLoader;

    /**
     * Holds list pages looked up by start and limit, plus page and category for videos; it is also
     * the fallback source for the tag list count.
     */
    private OnlineResourceCacheManager localCache;

    @Override
    public void init() {
        // Each field gets a fresh object, and each is initialised before any request can reach it.
        remoteLoader = new RemoteResourceLoader();
        remoteLoader.init();

        localCache = new OnlineResourceCacheManager();
        localCache.init();
    }

    @Override
    public void unInit() {
        // The null checks let unInit() run twice, or without an earlier init(), with no effect on
        // the second pass.
        if (remoteLoader != null) {
            remoteLoader.unInit();
            remoteLoader = null;
        }

        if (localCache != null) {
            localCache.release();
            localCache = null;
        }
    }

    @Override
    public void getJson(String url, ItemCallback listener) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.getJson(url, listener);
    }

    /**
     * Identical to getList: the same loader call, with the Type passed through unchanged.
     */
    @Override
    public Request fetchAppListTyped(String url, Type type, ListCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        return remoteLoader.getList(url, type, callback);
    }

    @Override
    public Request getList(String url, Type type, ListCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        return remoteLoader.getList(url, type, callback);
    }

    @Override
    public void loadBrandList(final ListCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadBrandList(callback);
    }

    @Override
    public void loadHotWords(ListCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadHotWords(callback);
    }

    @Override
    public Request loadVideoDetailList(String id, final ListCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        return remoteLoader.loadVideoDetailList(id, callback);
    }

    @Override
    public Request loadFeedDetail(String id, ItemCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        return remoteLoader.loadFeedDetail(id, callback);
    }

    @Override
    public void loadAppDetail(int id, ItemCallback listener) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadAppDetail(id, listener);
    }

    @Override
    public void loadVideoRecommendList(final int id, final ListCallback listener) {
        ObjectHelper.checkNotNull(remoteLoader);
        // For the dev channel, the openVideoRecommend flag (default true) can veto the call. The
        // listener then gets onError and no request is sent. The listener is not null-checked
        // here.
        if (ServerConfig.isDevChannel()) {
            boolean openVideoRecommend = ConfigManager.getInstance().getBoolean(PrefKeys.openVideoRecommend, true);
            if (!openVideoRecommend) {
                listener.onError("OpenVideoRecommend Error-Config is Close!");
                return;
            }
        }
        remoteLoader.loadVideoRecommendList(id, listener);
    }

    @Override
    public void loadVideoListPage(final String page, final String category, final int start, final int limit, RequestConfig config, final ListCallback cb) {
        // A null config or callback makes the call a silent no-op, with no log line, no analytics
        // event and no request.
        if (config == null || cb == null) return;

        Logger.debug(TAG, String.format("[getVideoDetailListWithStartAndLimit], page=%s, category=%s, start=%d, limit=%d, RequestConfig=%d",
                page, category, start, limit, config.requestType.ordinal()));

        // The analytics event carries the video list config's log prefix for this page and
        // category.
        String analyticsLoading = CommonModelEntry.getInstance().getVideoListConfig().getLogPrefix(page, category);
        String info = String.format("VideoList Request Start %s", analyticsLoading);
        Analytics.log(info);

        switch (config.requestType) {
            case kDefault:
                ObjectHelper.checkNotNull(localCache);
                // A null result is a cache miss, so the page is fetched. The config's type is
                // still kDefault, so refreshVideoDetailList adds the page without clearing the
                // category first.
                final List<VideoDetailBean> videoDetailListCache = localCache.getVideoList(page, category, start, limit);
                if (videoDetailListCache == null) {
                    refreshVideoDetailList(page, category, start, limit, config, cb);
                } else {
                    // Cache hit: the cached page goes to cb first. Then, only when online, the
                    // same range is fetched in the background to look for changes.
                    postCacheData(videoDetailListCache, cb);

                    if (NetworkUtils.isNetworkAvailable()) {
                        ObjectHelper.checkNotNull(remoteLoader);
                        remoteLoader.loadVideoListPage(page, category, start, limit, new ListCallback<VideoDetailBean>() {
                            @Override
                            public void onSuccess(List<VideoDetailBean> response) {
                                // Fresh data is used only when it is non-empty and differs from
                                // the page already delivered; cb then gets a second onSuccess.
                                // Clearing the whole page and category before caching drops that
                                // category's other cached ranges, so later offsets miss until they
                                // are fetched again.
                                if (response != null && !response.isEmpty()) {
                                    if (!ListUtils.isSameVideoList(videoDetailListCache, response) && cb != null) {
                                        cb.onSuccess(response);

                                        ObjectHelper.checkNotNull(localCache);
                                        localCache.clearVideoList(page, category);
                                        localCache.cacheVideoList(page, category, start, limit, response);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // cached data was already delivered
                            }
                        });
                    }
                }
                break;

            case kNormal:
                ObjectHelper.checkNotNull(localCache);
                final List<VideoDetailBean> cachedPage = localCache.getVideoList(page, category, start, limit);
                if (cachedPage == null) {
                    refreshVideoDetailList(page, category, start, limit, config, cb);
                } else {
                    // A cached page whose size is not limit, for example 7 items when limit is 10,
                    // is refetched when online. Offline, the short page is served as it is. The
                    // break skips postCacheData, so cb gets only the fetched page.
                    if (cachedPage.size() != limit && NetworkUtils.isNetworkAvailable()) {
                        refreshVideoDetailList(page, category, start, limit, config, cb);
                        break;
                    }

                    postCacheData(cachedPage, cb);
                }

                break;

            case kRefresh:
                // kRefresh never reads the cache; it falls through to the empty default.
                refreshVideoDetailList(page, category, start, limit, config, cb);
            default:
        }
    }

    /**
     * Shared fetch path for all three request types. On success the order is: deliver to cb, clear
     * the page and category (kRefresh only), then cache this range. On error the cache is left
     * untouched and the message is passed straight to cb.
     */
    private void refreshVideoDetailList(final String page, final String category, final int start, final int limit, final RequestConfig config, final ListCallback cb) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadVideoListPage(page, category, start, limit, new ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> videoDetailBeanList) {
                if (cb != null) {
                    // videoDetailBeanList.size() is called before any null check, so the loader
                    // must deliver a non-null list here.
                    Logger.debug(TAG, String.format("[refreshVideoDetailList], response count=%d", videoDetailBeanList.size()));
                    cb.onSuccess(videoDetailBeanList);

                    ObjectHelper.checkNotNull(localCache);
                    if (config.requestType == RequestConfig.RequestType.kRefresh) {
                        localCache.clearVideoList(page, category);
                    }
                    localCache.cacheVideoList(page, category, start, limit, videoDetailBeanList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (cb != null) {
                    cb.onError(errorMsg);
                }
            }
        });
    }

    @Override
    public void loadVideoTagListSize(final String tagName, final String subTagName, final ItemCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        // On success the loader's JSON reaches the caller unchanged.
        remoteLoader.loadVideoTagListSize(tagName, subTagName, new ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(String error) {
                // When the request fails, the cached item count is used instead: 25 cached items
                // give onSuccess with {"data":25}, while 0 cached items pass the original error
                // on.
                if (callback != null) {
                    ObjectHelper.checkNotNull(localCache);
                    int total = localCache.getVideoListCount(tagName, subTagName);
                    if (total > 0) {
                        JSONObject jo = new JSONObject();
                        try {
                            // putOpt declares JSONException, but an int value under a non-null key
                            // does not trigger it.
                            jo.putOpt("data", total);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(jo);
                    } else {
                        callback.onError(error);
                    }
                }
            }
        });
    }

    @Override
    public void searchSuggest(String keyword, ItemCallback itemCallback) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.searchSuggest(keyword, itemCallback);
    }

    @Override
    public void loadScreenSize(String model, ItemCallback itemCallback) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadScreenSize(model, itemCallback);
    }

    @Override
    public void loadVideoDetail(int id, ItemCallback callback) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadVideoDetail(id, callback);
    }


    @Override
    public void loadAppListPage(final int start, final int limit, final RequestConfig config, final ListCallback cb) {
        // As with videos, a null config or callback makes the call a silent no-op.
        if (config == null || cb == null) return;

        Logger.debug(TAG, String.format("[getAppDetailListlWithStartAndLimit], start=%d, limit=%d, RequestConfig=%d",
                start, limit, config.requestType.ordinal()));

        Analytics.log("AppList Request Start");

        // The app list's kDefault path differs from the video and game paths in what it does with
        // changed data.
        switch (config.requestType) {
            case kDefault:
                ObjectHelper.checkNotNull(localCache);
                // A miss fetches and caches the page. A hit is served from the cache, and then,
                // only when online, checked against the server.
                final List<AppDetailBean> appDetailListCache = localCache.getAppList(start, limit);
                if (appDetailListCache == null) {
                    refreshAppDetailList(start, limit, config, cb);
                } else {
                    postCacheData(appDetailListCache, cb);

                    if (NetworkUtils.isNetworkAvailable()) {
                        ObjectHelper.checkNotNull(remoteLoader);
                        remoteLoader.loadAppListPage(start, limit, new ListCallback<AppDetailBean>() {
                            @Override
                            public void onSuccess(List<AppDetailBean> response) {
                                if (response != null && !response.isEmpty()) {
                                    // A differing, non-empty fresh app list is neither sent to cb
                                    // nor cached here. The only effect is
                                    // config.changeListener.onRetry(), which leaves any reload to
                                    // that listener.
                                    if (!ListUtils.isSameAppList(appDetailListCache, response)) {
                                        if (config != null && config.changeListener != null) {
                                            config.changeListener.onRetry();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // cached data was already delivered
                            }
                        });
                    }
                }
                break;

            case kNormal:
                ObjectHelper.checkNotNull(localCache);
                final List<AppDetailBean> cachedPage = localCache.getAppList(start, limit);
                // kNormal for apps has no size check, so any cached page is served, even a short
                // one.
                if (cachedPage == null) {
                    refreshAppDetailList(start, limit, config, cb);
                } else {
                    postCacheData(cachedPage, cb);
                }
                break;

            case kRefresh:
                // kRefresh always fetches, and clears the whole app list cache on success before
                // storing the page; it falls through to the empty default.
                ObjectHelper.checkNotNull(localCache);
                refreshAppDetailList(start, limit, config, cb);
            default:
        }
    }

    /**
     * Cached lists always reach callbacks on the main thread. On the main thread the callback runs
     * before the calling method returns. From any other thread it is posted to the main looper and
     * runs later.
     */
    private void postCacheData(final List<?> response, final ListCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (callback != null) {
                // response.size() needs a non-null list; every caller passes a list it has already
                // checked for null.
                Logger.debug(TAG, String.format("[postCacheData], response count=%d", response.size()));
              callback.onSuccess(response);
            }
        } else {
            // A new Handler is created on each call; each post is queued on the main looper in the
            // order posted.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        Logger.debug(TAG, String.format("[postCacheData], response count=%d", response.size()));
                        callback.onSuccess(response);
                    }
                }
            });

        }
    }

    /**
     * Same order as the video refresh: deliver, then clear (kRefresh only), then cache. Here
     * kRefresh clears the entire app list cache type, not just one range.
     */
    private void refreshAppDetailList(final int start, final int limit, final RequestConfig config, final ListCallback cb) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadAppListPage(start, limit, new ListCallback<AppDetailBean>() {
            @Override
            public void onSuccess(List<AppDetailBean> appDetailBeanList) {
                if (cb != null) {
                    // appDetailBeanList.size() is called before any null check, so the loader must
                    // deliver a non-null list.
                    Logger.debug(TAG, String.format("[refreshAppDetailList], response count=%d", appDetailBeanList.size()));
                    cb.onSuccess(appDetailBeanList);

                    ObjectHelper.checkNotNull(localCache);
                    if (config.requestType == RequestConfig.RequestType.kRefresh) {
                        localCache.clearCache(OnlineResourceCache.CacheType.kAppList);
                    }

                    ObjectHelper.checkNotNull(localCache);
                    localCache.cacheAppList(start, limit, appDetailBeanList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (cb != null) {
                    cb.onError(errorMsg);
                }
            }
        });
    }

    @Override
    public void loadGameListPage(final int start, final int limit, RequestConfig config, final ListCallback cb) {
        if (config == null || cb == null) return;

        Logger.debug(TAG, String.format("[getGameDetailListlWithStartAndLimit], start=%d, limit=%d, RequestConfig=%d",
                start, limit, config.requestType.ordinal()));

        Analytics.log("GameList Request Start");

        switch (config.requestType) {
            case kDefault:
                ObjectHelper.checkNotNull(localCache);
                final List<VideoDetailBean> gameDetailListCache = localCache.getGameList(start, limit);
                if (gameDetailListCache == null) {
                    refreshGameDetailList(start, limit, config, cb);
                } else {
                    // On a hit, the cached games are served first, and the range is then refetched
                    // in the background when the network is available.
                    postCacheData(gameDetailListCache, cb);

                    if (NetworkUtils.isNetworkAvailable()) {
                        ObjectHelper.checkNotNull(remoteLoader);
                        remoteLoader.loadGameListPage(start, limit, new ListCallback<VideoDetailBean>() {
                            @Override
                            public void onSuccess(List<VideoDetailBean> response) {
                                if (response != null && !response.isEmpty()) {
                                    // A differing fresh game page gives cb a second onSuccess. The
                                    // whole game list cache is then cleared before this range is
                                    // stored, so other cached ranges are dropped.
                                    if (!ListUtils.isSameVideoList(gameDetailListCache, response) && cb != null) {
                                        cb.onSuccess(response);

                                        ObjectHelper.checkNotNull(localCache);
                                        localCache.clearCache(OnlineResourceCache.CacheType.kGameList);
                                        localCache.cacheGameList(start, limit, response);
                                    }
                                }
                            }

                            @Override
                            public void onError(String error) {
                                // cached data was already delivered
                            }
                        });
                    }
                }
                break;

            case kNormal:
                ObjectHelper.checkNotNull(localCache);
                final List<VideoDetailBean> cachedPage = localCache.getGameList(start, limit);
                if (cachedPage == null) {
                    refreshGameDetailList(start, limit, config, cb);
                } else {
                    // Same rule as for videos: a cached page whose size differs from limit is
                    // refetched when online, and the break skips delivering the cached copy.
                    if (cachedPage.size() != limit && NetworkUtils.isNetworkAvailable()) {
                        refreshGameDetailList(start, limit, config, cb);
                        break;
                    }

                    postCacheData(cachedPage, cb);
                }
                break;

            case kRefresh:
                // kRefresh always fetches, and on success clears the whole game list cache before
                // caching; it then falls through to the empty default.
                ObjectHelper.checkNotNull(localCache);
                refreshGameDetailList(start, limit, config, cb);
            default:
        }
    }

    /**
     * Mirrors the other refresh paths: cb first, then clear the game list cache on kRefresh only,
     * then cache this range. Errors go straight to cb and leave the cache unchanged.
     */
    private void refreshGameDetailList(final int start, final int limit, final RequestConfig config, final ListCallback cb) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadGameListPage(start, limit, new ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> videoGameBeanList) {
                if (cb != null) {
                    // videoGameBeanList.size() is called before any null check, so the loader must
                    // deliver a non-null list.
                    Logger.debug(TAG, String.format("[refreshGameDetailList], response count=%d", videoGameBeanList.size()));
                    cb.onSuccess(videoGameBeanList);

                    ObjectHelper.checkNotNull(localCache);
                    if (config.requestType == RequestConfig.RequestType.kRefresh) {
                        localCache.clearCache(OnlineResourceCache.CacheType.kGameList);
                    }

                    ObjectHelper.checkNotNull(localCache);
                    localCache.cacheGameList(start, limit, videoGameBeanList);
                }
            }

            @Override
            public void onError(String errorMsg) {
                if (cb != null) {
                    cb.onError(errorMsg);
                }
            }
        });
    }

    @Override
    public void loadMainFeeds(JSONObject jo, ItemCallback listener) {
        // Only the main feed request is logged to analytics; history feed requests are not.
        Analytics.log("Feeds Request Start");
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadMainFeeds(jo, listener);
    }

    @Override
    public void loadHistoryFeeds(JSONObject jo, ItemCallback listener) {
        ObjectHelper.checkNotNull(remoteLoader);
        remoteLoader.loadHistoryFeeds(jo, listener);
    }

    /**
     * After video list data (alone or as part of kALL) is saved, the shared video list config is
     * saved too if its sort settings changed.
     */
    @Override
    public void saveCache(OnlineResourceCache.CacheType cacheType, OnlineResourceCache.SaveSource saveSource) {
        ObjectHelper.checkNotNull(localCache);
        localCache.saveCache(cacheType, saveSource);
        if (cacheType == OnlineResourceCache.CacheType.kVideoList || cacheType == OnlineResourceCache.CacheType.kALL) {
            CommonModelEntry.getInstance().getVideoListConfig().saveConfigIfChanged();
        }
    }

    /**
     * A clear made through here does not touch the video list config; only saveCache deals with
     * that config.
     */
    @Override
    public void clearCache(OnlineResourceCache.CacheType cacheType) {
        ObjectHelper.checkNotNull(localCache);
        localCache.clearCache(cacheType);
    }

    /**
     * True when the cache reports data for the given type. The result comes straight from the
     * cache, with no network check.
     */
    @Override
    public boolean hasCache(OnlineResourceCache.CacheType cacheType) {
        ObjectHelper.checkNotNull(localCache);
        return localCache.isCacheExisted(cacheType);
    }

    /**
     * Only the local cache is checked, so this can be false while the server still has data for
     * the page and category.
     */
    @Override
    public boolean hasVideoList(String page, String category) {
        ObjectHelper.checkNotNull(localCache);
        return localCache.hasVideoList(page, category);
    }

    /**
     * Both clear methods return whatever the cache returns for the removal. clearVideoPage takes
     * just a page, while clearVideoList also needs a category.
     */
    @Override
    public boolean clearVideoPage(String page) {
        ObjectHelper.checkNotNull(localCache);
        return localCache.clearVideoPage(page);
    }

    @Override
    public boolean clearVideoList(String page, String category) {
        ObjectHelper.checkNotNull(localCache);
        return localCache.clearVideoList(page, category);
    }
}
