/*
 * Fetches the main feed from the feeds API and keeps two server-supplied cursors: mPrevOffset for
 * new-feeds loads and mNextOffset for paging. Each load builds a JSON request with its refresh
 * type, the held extra version, the device and user ids and the matching cursor. It then parses
 * the reply through the base class, merges the items into the list and notifies the listener. A
 * successful new-feeds load that yields items is cached in shared preferences, and that cache is
 * replayed when the network fails while the list is empty.
 */
package com.baidu.vrbrowser2d.ui.feeds.model.impl;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser2d.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser2d.constant.APIList;
import com.baidu.vrbrowser2d.ui.feeds.model.FeedsDataSource;
import com.baidu.vrbrowser2d.utils.accountmanager.AccountManager;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedsDataSourceImpl extends BaseFeedsDataSourceImpl {
    /**
     * Both cursors are null until the first successful reply; whichever load succeeds first seeds
     * the other cursor with the same offset.
     */
    private JSONObject mNextOffset;
    private JSONObject mPrevOffset;

    @Override
    public void loadNewFeeds(final OnLoadNewFeedsListener l) {
        JSONObject jsonRequest = new JSONObject();
        try {
            // Refresh type 1 marks a new-feeds request; loadMoreFeeds sends 2.
            jsonRequest.put("refreshType", 1);
            jsonRequest.put("fixedDataVersion", mExtraVersion);
            jsonRequest.put("cuid", BaseApplication.getCUID());
            jsonRequest.put("userId", AccountManager.getInstance().getUserId());
            // Before any reply has set the cursor, an empty object is sent.
            jsonRequest.put("feedOffset", mPrevOffset == null ? new JSONObject() : mPrevOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadManager.getInstance().DownloadJson(APIList.feedsAPIUrl,
                jsonRequest,
                new DownloadManager.OnCommonDownloadCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        dealLoadNewFeeds(response, l, true);
                    }

                    @Override
                    public void onError(String message) {
                        JSONObject cacheResponse = null;
                        // The cache is only used when nothing is held, so a failed pull never
                        // overwrites items already shown. A missing, empty or unparsable cache
                        // falls through to reporting the error.
                        if (mFeeds.isEmpty()) {
                            String response = SharedPreferencesHelper.getInstance().getString("feedsCache");
                            if (response != null && !response.isEmpty()) {
                                try {
                                    cacheResponse = new JSONObject(response);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (cacheResponse != null) {
                            // saveCache is false, so replaying the cache does not rewrite it.
                            dealLoadNewFeeds(cacheResponse, l, false);
                        } else {
                            l.onLoadNewFeeds(null, LoadMethod.NONE, false, null, null, message);
                        }
                    }
                });
    }

    /**
     * Shared by live and cached replies: updates the cursors, applies the items by replace or
     * prepend, notifies l, then stores the new extra version. A null parse result reports NONE
     * with no error message.
     */
    private void dealLoadNewFeeds(final JSONObject response, OnLoadNewFeedsListener l, boolean saveCache) {
        Object[] retObjArray = parseResponse(response);
        if (retObjArray != null) {
            mPrevOffset = (JSONObject) retObjArray[RETURN_INDEX_FEEDS_OFFSET];
            // Seeds the paging cursor on the first reply so loadMoreFeeds has one to send.
            if (mNextOffset == null) {
                mNextOffset = mPrevOffset;
            }
            int extraVersion = (int) retObjArray[RETURN_INDEX_EXTRA_VERSION];
            List<BaseFeedBean> extraFeeds = (List<BaseFeedBean>) retObjArray[RETURN_INDEX_EXTRA_FEEDS];
            boolean shouldUpdateExtraFeeds = shouldUpdateExtraFeeds(extraVersion, extraFeeds);
            List<BaseFeedBean> feeds = (List<BaseFeedBean>) retObjArray[RETURN_INDEX_FEEDS];
            LoadMethod loadMethod = LoadMethod.NONE;
            boolean shouldRefresh = (boolean) retObjArray[RETURN_INDEX_NEED_REFRESH];
            // A server-requested refresh replaces the list and resets the paging cursor to the new
            // position. An empty list is handed to the listener instead of null, so REPLACE always
            // comes with a list.
            if (shouldRefresh) {
                loadMethod = LoadMethod.REPLACE;
                replaceFeeds(feeds);
                if (feeds == null) {
                    feeds = new ArrayList<>();
                }
                mNextOffset = mPrevOffset;
            } else if (feeds != null && !feeds.isEmpty()) {
                loadMethod = LoadMethod.PREPEND;
                prependFeeds(feeds);
            }
            // The listener runs before updateExtraFeeds, so during the callback getExtraFeeds and
            // mExtraVersion still hold the previous values.
            l.onLoadNewFeeds(feeds, loadMethod, shouldUpdateExtraFeeds, extraFeeds, null, null);
            if (shouldUpdateExtraFeeds) {
                updateExtraFeeds(extraVersion, extraFeeds);
            }
            // Only live replies with at least one item are cached, so the cache keeps the last
            // reply that had content.
            if (saveCache && feeds != null && !feeds.isEmpty()) {
                SharedPreferencesHelper.getInstance().putString("feedsCache", response.toString());
            }
        } else {
            l.onLoadNewFeeds(null, LoadMethod.NONE, false, null, null, null);
        }
    }

    @Override
    public void loadMoreFeeds(final OnLoadMoreFeedsListener l) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("refreshType", 2);
            jsonRequest.put("fixedDataVersion", mExtraVersion);
            jsonRequest.put("cuid", BaseApplication.getCUID());
            jsonRequest.put("userId", AccountManager.getInstance().getUserId());
            jsonRequest.put("feedOffset", mNextOffset == null ? new JSONObject() : mNextOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DownloadManager.getInstance().DownloadJson(APIList.feedsAPIUrl,
                jsonRequest,
                new DownloadManager.OnCommonDownloadCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Object[] retObjArray = parseResponse(response);
                        if (retObjArray != null) {
                            // Mirrors dealLoadNewFeeds with the roles of the two cursors swapped
                            // and APPEND instead of PREPEND; a refresh here moves mPrevOffset to
                            // the new cursor.
                            mNextOffset = (JSONObject) retObjArray[RETURN_INDEX_FEEDS_OFFSET];
                            if (mPrevOffset == null) {
                                mPrevOffset = mNextOffset;
                            }
                            int extraVersion = (int) retObjArray[RETURN_INDEX_EXTRA_VERSION];
                            List<BaseFeedBean> extraFeeds = (List<BaseFeedBean>) retObjArray[RETURN_INDEX_EXTRA_FEEDS];
                            boolean shouldUpdateExtraFeeds = shouldUpdateExtraFeeds(extraVersion, extraFeeds);
                            List<BaseFeedBean> feeds = (List<BaseFeedBean>) retObjArray[RETURN_INDEX_FEEDS];
                            LoadMethod loadMethod = LoadMethod.NONE;
                            boolean shouldRefresh = (boolean) retObjArray[RETURN_INDEX_NEED_REFRESH];
                            if (shouldRefresh) {
                                loadMethod = LoadMethod.REPLACE;
                                replaceFeeds(feeds);
                                if (feeds == null) {
                                    feeds = new ArrayList<>();
                                }
                                mPrevOffset = mNextOffset;
                            } else if (feeds != null && !feeds.isEmpty()) {
                                loadMethod = LoadMethod.APPEND;
                                appendFeeds(feeds);
                            }
                            l.onLoadMoreFeeds(feeds, loadMethod, shouldUpdateExtraFeeds, extraFeeds, null);
                            if (shouldUpdateExtraFeeds) {
                                updateExtraFeeds(extraVersion, extraFeeds);
                            }
                        } else {
                            l.onLoadMoreFeeds(null, LoadMethod.NONE, false, null, null);
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // Paging errors never fall back to the cache.
                        l.onLoadMoreFeeds(null, LoadMethod.NONE, false, null, message);
                    }
                });
    }

    @Override
    public void removeAllFeeds() {
        // Clearing the cursors makes the next requests send empty offsets, as on a first load.
        super.removeAllFeeds();
        mPrevOffset = null;
        mNextOffset = null;
    }
}
