/*
 * Caches a paged list of AppDetailBean entries in one file holding the list as Base64-encoded
 * JSON. loadCache reads and decodes the file, deletes it if decoding fails, and clears the list
 * when CacheData reports expiry. getAppDetailList serves pages from memory and updateAppDetailList
 * merges a freshly fetched page. The inherited updated flag records unsaved changes, so saveCache
 * rewrites the file only when something changed.
 */
package com.baidu.vrbrowser.common.onlineresource;

import com.baidu.sw.library.utils.Base64Utils;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.log.TimeLogger;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class AppDetailListCache extends OnlineResource.BaseCache implements OnlineResource.Cacheable {
    private static final String LOG_TAG = "AppDetailListData";

    /**
     * Null until loadCache parses a file or updateAppDetailList stores the first page, so every
     * reader checks for null.
     */
    private CacheData cacheData;

    @Override
    public void setCacheFileName() {
        // Used for every read, write and delete through FileHelper, so changing it leaves existing
        // cache files unread.
        cacheFileName = "appDatailList.json";
    }

    @Override
    public boolean loadCache() {
        boolean result = false;
        try {
            TimeLogger timeLogger = new TimeLogger("[Cache] loadAppPageCache");

            boolean exist = FileHelper.isCommonFileExists(cacheFileName);
            if (exist == false) {
                LogUtils.debug(LOG_TAG,  String.format("loadAppPageCache file is not exist!"));
                return result;
            }

            timeLogger.mark("isExistCommonFile");

            //read content from common file
            String json = FileHelper.readFromCommonFile(cacheFileName);
            // Each early return leaves cacheData untouched and reports false.
            if (json.isEmpty() == true) {
                LogUtils.debug(LOG_TAG,  String.format("loadAppPageCache json is null!"));
                return result;
            }

            timeLogger.mark("readFromCommonFile");

            json = Base64Utils.getFromBase64(json);
            if (json.isEmpty() == true) {
                LogUtils.debug(LOG_TAG,  String.format("loadAppPageCache jsonOriginal is null!"));
                return result;
            }

            timeLogger.mark("getFromBase64");

            Gson gson = new Gson();
            cacheData = gson.fromJson(json, CacheData.class);

            timeLogger.mark("fromJson");

            if (cacheData != null) {
                // A list loaded already expired is cleared in memory and updated is set, so the
                // next saveCache writes the emptied list back.
                updated = expireCache();
                timeLogger.mark("fiterExpiredData");
            }

            timeLogger.end();

            LogUtils.debug(LOG_TAG,  String.format("loadAppPageCache finished!"));
            // Returns true even when the JSON parsed to null, as long as nothing threw.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any read, decode or parse failure deletes the file so the next load does not meet
            // the same content.
            FileHelper.deleteFromCommonFile(cacheFileName);

            LogUtils.error(LOG_TAG, String.format("loadAppPageCache exception!"));
        }

        return result;
    }

    @Override
    public boolean saveCache() {
        boolean result = false;
        try {
            if (cacheData == null) {
                LogUtils.debug(LOG_TAG,  String.format("saveAppPageCache cache is null!"));
                return result;
            }

            // Unchanged data skips the delete-and-rewrite below; the flag is cleared before
            // writing, so a failure later in this method is not retried until another change sets
            // it again.
            if (updated == false) {
                LogUtils.debug(LOG_TAG,  String.format("saveAppPageCache no updated!"));
                return result;
            }

            updated = false;

            TimeLogger timeLogger = new TimeLogger("[Cache] saveAppPageCache");

            Gson gson = new Gson();
            String json = gson.toJson(cacheData);
            if (json.isEmpty() == true) {
                LogUtils.debug(LOG_TAG,  String.format("saveAppPageCache json is null!"));
                return result;
            }

            timeLogger.mark("toJson");

            json = Base64Utils.getToBase64(json);
            if (json.isEmpty() == true) {
                LogUtils.debug(LOG_TAG,  String.format("saveAppPageCache jsonBase64 is null!"));
                return result;
            }

            timeLogger.mark("getToBase64");

            //first delete old content in common file
            FileHelper.deleteFromCommonFile(cacheFileName);

            timeLogger.mark("deleteFromCommonFile");

            //second write content to common file
            FileHelper.writeToCommonFile(cacheFileName, json);

            timeLogger.mark("writeToCommonFile");


            timeLogger.end();

            LogUtils.debug(LOG_TAG,  String.format("saveAppPageCache finished!"));
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.error(LOG_TAG, String.format("saveAppPageCache exception!"));
        }

        return result;
    }

    @Override
    public boolean expireCache() {
        boolean result = false;
        // Acts only when CacheData reports expiry and there are entries to drop; returns true only
        // when entries were cleared, which loadCache stores in updated.
        if (cacheData == null || cacheData.isExpired() == false) {
            return result;
        }

        if (cacheData.appDetailList == null || cacheData.appDetailList.isEmpty() == true) {
            return result;
        }

        cacheData.appDetailList.clear();

        LogUtils.debug(LOG_TAG,  String.format("AppPageCache cache expired!"));
        result = true;
        return result;
    }

    @Override
    public boolean clearCacheData() {
        boolean result = false;
        if (cacheData == null) {
            return result;
        }

        if (cacheData.appDetailList == null || cacheData.appDetailList.isEmpty() == true) {
            return result;
        }

        cacheData.appDetailList.clear();
        result = true;
        return result;
    }

    @Override
    public void onCacheClear() {
    }

    @Override
    public boolean hasCachedData() {
        return (cacheData != null && cacheData.appDetailList != null && !cacheData.appDetailList.isEmpty());
    }

    /**
     * Returns null, not an empty list, when nothing is cached or offset is at or past the end;
     * otherwise copies up to count non-null entries from offset, e.g. with 25 cached, offset 20
     * and count 10 gives entries 20 to 24 and offset 25 gives null.
     */
    public List<AppDetailBean> getAppDetailList(int offset, int count) {
        List<AppDetailBean> appDetailList = null;
        if (this.cacheData == null
                || this.cacheData.appDetailList == null
                || this.cacheData.appDetailList.isEmpty()) {
            return appDetailList;
        }

        int begin = offset;
        int end = offset + count;
        if (this.cacheData.appDetailList.size() <= begin) {
            return appDetailList;
        }

        appDetailList = new ArrayList<AppDetailBean>();
        for (int i = begin; i < end && i < this.cacheData.appDetailList.size(); i++) {
            AppDetailBean temp = this.cacheData.appDetailList.get(i);
            if (temp != null) {
                appDetailList.add(temp);
                LogUtils.debug(LOG_TAG, String.format("[getAppDetailList] fetch data in cache:id=%d, name=%s", temp.getId(), temp.getName()));
            }
        }

        LogUtils.debug(LOG_TAG, String.format("[getAppDetailList], size=%d, total=%d", appDetailList.size(), this.cacheData.appDetailList.size()));
        return appDetailList;
    }

    /**
     * Merges a page fetched for offset and count into the cached list and returns whether anything
     * changed.
     */
    public boolean updateAppDetailList(int offset, int count, List<AppDetailBean> appDetailList) {
        boolean result = false;
        if (appDetailList == null || appDetailList.isEmpty()) {
            return result;
        }

        LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] start."));
        if (this.cacheData == null) {
            this.cacheData = new CacheData();
        }

        if (this.cacheData.appDetailList == null) {
            this.cacheData.appDetailList = new ArrayList<AppDetailBean>();
        }

        int requestCount = appDetailList.size();
        int localCount = this.cacheData.appDetailList.size();
        // The page starts right at the list end, so it is appended whole; e.g. 20 cached, offset
        // 20 and 10 received gives 30.
        if (localCount == offset) {
            this.cacheData.appDetailList.addAll(localCount, appDetailList);

            for (AppDetailBean temp : appDetailList) {
                if (temp != null) {
                    LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] add new data in end:id=%d, name=%s", temp.getId(), temp.getName()));
                }
            }
            result = true;
        } else if (localCount > offset) {
            int size = requestCount;
            // A short page whose end does not match the current list end is treated as the new
            // tail: everything from offset on is dropped and the page appended, e.g. 30 cached,
            // offset 20, count 10 and 5 received removes 20 to 29 and leaves 25.
            if (requestCount < count && localCount != offset + requestCount) {
                //remove old data
                for (int i = localCount - 1; i >= offset; i--) {
                    // Stops removal at index 0 when offset is negative.
                    if (i == -1) {
                        break;
                    }

                    this.cacheData.appDetailList.remove(i);
                }

                for (int i = 0; i < requestCount; i++) {
                    AppDetailBean newApp = appDetailList.get(i);
                    this.cacheData.appDetailList.add(appDetailList.get(i));
                    LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] add new data in end by remove old:id=%d, name=%s", newApp.getId(), newApp.getName()));
                }

                result = true;
            } else {
                // Otherwise items are compared position by position with ListUtils.isSameBean,
                // only differing ones are replaced and any past the end appended; if all match,
                // result stays false.
                for (int i = 0; i < size; i++) {
                    if (localCount > offset + i) {
                        AppDetailBean detail = this.cacheData.appDetailList.get(offset + i);
                        AppDetailBean newDetail = appDetailList.get(i);
                        if (ListUtils.isSameBean(detail, newDetail) == false) {
                            this.cacheData.appDetailList.set(offset + i, newDetail);
                            result = true;
                            LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] replace old data:id=%d, name=%s", detail.getId(), detail.getName()));
                        }
                    } else {
                        AppDetailBean newDetail = appDetailList.get(i);
                        this.cacheData.appDetailList.add(appDetailList.get(i));
                        result = true;
                        LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] insert new data:id=%d, name=%s", newDetail.getId(), newDetail.getName()));
                    }
                }
            }
        } else {
            // An offset beyond the list end would leave a gap, so the page is not stored.
            LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] error:localSize=%d, start=%d", localCount, offset));
        }

        // The timestamp is refreshed on every non-empty call, even when result is false.
        this.cacheData.updateTime();
        // OR keeps an earlier unsaved change pending.
        updated = updated || result;

        LogUtils.debug(LOG_TAG, String.format("[updateAppDetailList] end."));
        return result;
    }

    /**
     * Gson maps this class by field name, so renaming appDetailList changes the JSON key and old
     * files then load with a null list.
     */
    public static class CacheData extends OnlineResource.BaseData {
        private List<AppDetailBean> appDetailList;
    }

}
