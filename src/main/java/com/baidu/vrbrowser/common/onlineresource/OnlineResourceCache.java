/*
 * Declares operations for checking, clearing and saving cached online lists chosen by CacheType;
 * video lists are also addressed by page and category key, and SaveSource is passed along with
 * each save request.
 */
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

    public boolean clearVideoPage(String pageKey);

    public boolean clearVideoList(String pageKey, String categoryKey);

    public boolean hasVideoList(String pageKey, String categoryKey);

    public void clearCache(CacheType type);

    public void saveCache(CacheType type, SaveSource from);
}
