/*
 * Caches the game list in memory and in a common file, stored as Base64 text of the Gson JSON of
 * CacheData. loadCache reads and decodes the file and clears a list older than a day. saveCache
 * writes only while updated is set, which updateGameList sets when it changes the list.
 * getGameList serves pages by offset and count, and updateGameList merges a fetched page into the
 * list. setCacheFileName, run by init, must come first, because the file name is null until then.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game list (video beans of the IDX_GAME page) in memory and stores it in the common
 * file as Base64 of its Gson JSON, paged the same way as the app list.
 */
public class GameListCache extends OnlineResource.BaseCache implements OnlineResource.Cacheable {
    private static final String LOG_TAG = "GameListData";

    /**
     * null until a load succeeds or the first update; its gameList may also be null.
     */
    private CacheData cacheData;

    @Override
    public void setCacheFileName() {
        cacheFileName = "gameDetailList.json";
    }

    @Override
    public boolean loadCache() {
        try {
            if (!FileHelper.isCommonFileExists(cacheFileName)) {
                return false;
            }
            String json = FileHelper.readFromCommonFile(cacheFileName);
            // An empty file, or an empty result after decoding, counts as no cache.
            if (json.isEmpty()) {
                return false;
            }
            json = Base64Utils.getFromBase64(json);
            if (json.isEmpty()) {
                return false;
            }
            cacheData = new Gson().fromJson(json, CacheData.class);
            if (cacheData != null) {
                // A stale list is cleared right on load, and updated becomes true so the next save
                // writes the cleared state.
                updated = expireCache();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // A file that fails to read or parse is deleted so later loads do not hit it again.
            FileHelper.deleteFromCommonFile(cacheFileName);
            LogUtils.error(LOG_TAG, "loadGameCache exception!");
        }
        return false;
    }

    @Override
    public boolean saveCache() {
        try {
            if (cacheData == null || !updated) {
                return false;
            }
            // Reset before writing; if the write throws, the flag stays false until the next
            // change.
            updated = false;
            String json = Base64Utils.getToBase64(new Gson().toJson(cacheData));
            if (json.isEmpty()) {
                return false;
            }
            FileHelper.deleteFromCommonFile(cacheFileName);
            FileHelper.writeToCommonFile(cacheFileName, json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(LOG_TAG, "saveGameCache exception!");
        }
        return false;
    }

    @Override
    public boolean expireCache() {
        // Nothing to do unless there is a non-empty list older than a day.
        if (cacheData == null || !cacheData.isExpired() || !hasCachedData()) {
            return false;
        }
        // Only the list is emptied. The timestamp stays, so the data stays expired until an update
        // calls updateTime.
        cacheData.gameList.clear();
        return true;
    }

    @Override
    public boolean clearCacheData() {
        if (!hasCachedData()) {
            return false;
        }
        cacheData.gameList.clear();
        return true;
    }

    @Override
    public void onCacheClear() {
    }

    @Override
    public boolean hasCachedData() {
        return cacheData != null && cacheData.gameList != null && !cacheData.gameList.isEmpty();
    }

    /**
     * null when nothing is cached at offset; the page may be shorter than count.
     */
    public List<VideoDetailBean> getGameList(int offset, int count) {
        // An offset at or past the end returns null, e.g. offset 20 with 20 items cached.
        if (!hasCachedData() || cacheData.gameList.size() <= offset) {
            return null;
        }
        List<VideoDetailBean> gameList = new ArrayList<VideoDetailBean>();
        // Stops at the list's end, so offset 15 with count 10 over 20 items gives 5 items. Null
        // entries are skipped, making the page shorter still.
        for (int i = offset; i < offset + count && i < cacheData.gameList.size(); i++) {
            if (cacheData.gameList.get(i) != null) {
                gameList.add(cacheData.gameList.get(i));
            }
        }
        return gameList;
    }

    /**
     * A page at the end is appended; a short page inside the list replaces the tail; otherwise
     * changed items are replaced and new ones appended. A page past the end is dropped.
     */
    public boolean updateGameList(int offset, int count, List<VideoDetailBean> gameList) {
        boolean result = false;
        if (gameList == null || gameList.isEmpty()) {
            return false;
        }
        if (cacheData == null) {
            cacheData = new CacheData();
        }
        if (cacheData.gameList == null) {
            cacheData.gameList = new ArrayList<VideoDetailBean>();
        }
        List<VideoDetailBean> local = cacheData.gameList;
        int localCount = local.size();
        // Append case: 20 cached, offset 20 and 10 fetched gives 30.
        if (localCount == offset) {
            local.addAll(gameList);
            result = true;
        } else if (localCount > offset) {
            // A short page that does not end at the current tail replaces the tail. For example,
            // with 30 cached, offset 20, count 10 and 5 fetched, 20 + 5 is not 30, so items 20 to
            // 29 are removed and the 5 appended, leaving 25.
            if (gameList.size() < count && localCount != offset + gameList.size()) {
                // Removing from the back keeps the lower indices valid while the loop runs.
                for (int i = localCount - 1; i >= offset && i != -1; i--) {
                    local.remove(i);
                }
                local.addAll(gameList);
                result = true;
            } else {
                // A full page, or one that ends exactly at the tail: each item is compared by JSON
                // and replaced only when different. Items past the old end are appended.
                for (int i = 0; i < gameList.size(); i++) {
                    if (offset + i < localCount) {
                        if (!ListUtils.isSame(local.get(offset + i), gameList.get(i))) {
                            local.set(offset + i, gameList.get(i));
                            result = true;
                        }
                    } else {
                        local.add(gameList.get(i));
                        result = true;
                    }
                }
            }
        } else {
            // An offset past the end would leave a gap, so the page is only logged and dropped.
            LogUtils.debug(LOG_TAG, String.format("[updateGameList] error:localSize=%d, start=%d", localCount, offset));
        }
        // The timestamp is renewed on every non-empty call, even when nothing changed, which
        // restarts the one-day expiry.
        cacheData.updateTime();
        // Stays true if already set, so an earlier unsaved change is not lost.
        updated = updated || result;
        return result;
    }

    public static class CacheData extends OnlineResource.BaseData {
        private List<VideoDetailBean> gameList;
    }
}
