package com.baidu.vrbrowser.common.onlineresource;

public interface OnlineResourceCache {

    public enum CacheType {
        kVideoList,
        kAppList,
        kGameList,
        kALL,
    }

    public enum SaveSource {
        kDefault,
        kAppBackgroud,
        kAppExit,
        kUnityExit,
    }

    public boolean hasCache(CacheType type);

    public boolean hasCacheFile(String cacheKey);

    public boolean removeCacheEntry(String cacheFileName, String cacheKey);

    public boolean isCacheUpdated(String cacheKey, String jsonNew);

    public void clearCache(CacheType type);

    /**
     * from records what triggered the save, such as the app going to the background or exiting.
     */
    public void saveCache(CacheType type, SaveSource from);
}
