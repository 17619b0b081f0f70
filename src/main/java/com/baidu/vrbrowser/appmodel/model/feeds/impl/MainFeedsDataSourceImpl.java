/*
 * Loads the main feed from the server in two directions, using two offset cursors. loadNewFeeds
 * sends refreshType 1 with mPrevOffset and prepends the results; loadMoreFeeds sends refreshType 2
 * with mNextOffset and appends them. A needRefresh flag in the reply replaces the whole list and
 * sets both cursors to the same offset. Network replies to loadNewFeeds that carry feeds are
 * stored raw under "feedsCache" and replayed when a later new-feed request fails while the list is
 * empty. The listener is told how to apply each change before the stored extra-feed version is
 * updated.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser.appmodel.AppModelEntry;
import com.baidu.vrbrowser.appmodel.model.feed.FeedsDataSource;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFeedsDataSourceImpl extends BaseFeedsDataSourceImpl {
    /**
     * Offset for newer items; mNextOffset is the offset for older ones. Both stay null until a
     * parsed reply arrives, and a null offset is sent as an empty JSON object.
     */
    private JSONObject mPrevOffset;
    private JSONObject mNextOffset;

    @Override
    public void init() {
    }

    @Override
    public void unInit() {
    }

    @Override
    public void loadNewFeeds(final OnLoadNewFeedsListener l) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("refreshType", 1);
            // Sends the stored extra version, which is 0 before any update and -1 after
            // removeAllFeeds.
            jsonRequest.put("fixedDataVersion", mExtraVersion);
            jsonRequest.put("cuid", BaseApplication.getCUID());
            jsonRequest.put("userId", AppModelEntry.getInstance().getAccountManager().getUserId());
            jsonRequest.put("feedOffset", mPrevOffset == null ? new JSONObject() : mPrevOffset);
        } catch (JSONException e) {
            // A failed put leaves that field out, but the request is still sent.
            e.printStackTrace();
        }
        CommonModelEntry.getInstance().getOnlineResourceManager().loadMainFeeds(jsonRequest, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                dealLoadNewFeeds(response, l, true);
            }

            @Override
            public void onError(String msg) {
                JSONObject cachedResponse = null;
                // The cache is read only when no feeds are held, so a failed refresh never changes
                // a list that is already filled.
                if (mFeeds.isEmpty()) {
                    String resp = SharedPreferencesHelper.getInstance().getString("feedsCache");
                    if (resp != null && !resp.isEmpty()) {
                        try {
                            cachedResponse = new JSONObject(resp);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (cachedResponse != null) {
                    // Passing false keeps a replayed cache from being written back.
                    dealLoadNewFeeds(cachedResponse, l, false);
                } else {
                    // The network error message is passed on; the parse-failure path in
                    // dealLoadNewFeeds passes null instead.
                    l.onLoadNewFeeds(null, LoadMethod.NONE, false, null, null, msg);
                }
            }
        });
    }

    /**
     * 通过调用loadNewFeeds()得到的response，它的具体解析操作
     */
    private void dealLoadNewFeeds(JSONObject response, OnLoadNewFeedsListener l, boolean cache) {
        Object[] ret = parseResponse(response);
        if (ret != null) {
            mPrevOffset = (JSONObject) ret[RETURN_INDEX_FEEDS_OFFSET];
            // The first reply seeds both cursors, so a following loadMoreFeeds continues from the
            // same point.
            if (mNextOffset == null) {
                mNextOffset = mPrevOffset;
            }

            int extraVersion = (Integer) ret[RETURN_INDEX_EXTRA_VERSION];
            List<BaseFeedBean> extraFeeds = (List) ret[RETURN_INDEX_EXTRA_FEEDS];
            // The decision is made against the old version, and the listener is called while
            // mExtraVersion still holds that old value.
            boolean shouldUpdateExtraFeeds = shouldUpdateExtraFeeds(extraVersion, extraFeeds);

            List<BaseFeedBean> feeds = (List) ret[RETURN_INDEX_FEEDS];
            LoadMethod lm = LoadMethod.NONE;
            boolean needRefresh = (Boolean) ret[RETURN_INDEX_NEED_REFRESH];
            if (needRefresh) {
                lm = LoadMethod.REPLACE;
                replaceFeeds(feeds);
                // replaceFeeds accepts null, but the listener gets an empty list so it can clear
                // what it shows.
                if (feeds == null) {
                    feeds = new ArrayList<BaseFeedBean>();
                }
                // After a replace, the older-page cursor of the old list no longer applies, so
                // both cursors are set to the new offset.
                mNextOffset = mPrevOffset;
            } else {
                // An empty or missing page leaves LoadMethod NONE, and the listener is still
                // called.
                if (feeds != null && !feeds.isEmpty()) {
                    lm = LoadMethod.PREPEND;
                    prependFeeds(feeds);
                }
            }
            l.onLoadNewFeeds(feeds, lm, shouldUpdateExtraFeeds, extraFeeds, null, null);
            if (shouldUpdateExtraFeeds) {
                updateExtraFeeds(extraVersion, extraFeeds);
            }

            // Only network replies with at least one feed are cached; a needRefresh reply with no
            // feeds was turned into an empty list above and is not stored.
            if (cache && feeds != null && !feeds.isEmpty()) {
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
            jsonRequest.put("userId", AppModelEntry.getInstance().getAccountManager().getUserId());
            jsonRequest.put("feedOffset", mNextOffset == null ? new JSONObject() : mNextOffset);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonModelEntry.getInstance().getOnlineResourceManager().loadMainFeeds(jsonRequest, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Object[] ret = parseResponse(response);
                if (ret != null) {
                    // Mirrors dealLoadNewFeeds with the cursors swapped, but this path never
                    // writes or reads the cache.
                    mNextOffset = (JSONObject) ret[RETURN_INDEX_FEEDS_OFFSET];
                    if (mPrevOffset == null) {
                        mPrevOffset = mNextOffset;
                    }

                    int extraVersion = (Integer) ret[RETURN_INDEX_EXTRA_VERSION];
                    List<BaseFeedBean> extraFeeds = (List) ret[RETURN_INDEX_EXTRA_FEEDS];
                    boolean shouldUpdateExtraFeeds = shouldUpdateExtraFeeds(extraVersion, extraFeeds);

                    List<BaseFeedBean> feeds = (List) ret[RETURN_INDEX_FEEDS];
                    LoadMethod lm = LoadMethod.NONE;
                    boolean needRefresh = (Boolean) ret[RETURN_INDEX_NEED_REFRESH];
                    if (needRefresh) {
                        lm = LoadMethod.REPLACE;
                        replaceFeeds(feeds);
                        if (feeds == null) {
                            feeds = new ArrayList<BaseFeedBean>();
                        }
                        // After a replace, both cursors are set to the new offset.
                        mPrevOffset = mNextOffset;
                    } else {
                        if (feeds != null && !feeds.isEmpty()) {
                            lm = LoadMethod.APPEND;
                            appendFeeds(feeds);
                        }
                    }
                    l.onLoadMoreFeeds(feeds, lm, shouldUpdateExtraFeeds, extraFeeds, null);
                    if (shouldUpdateExtraFeeds) {
                        updateExtraFeeds(extraVersion, extraFeeds);
                    }
                } else {
                    // A reply that did not parse reaches the listener with no feeds and no
                    // message.
                    l.onLoadMoreFeeds(null, LoadMethod.NONE, false, null, null);
                }
            }

            @Override
            public void onError(String msg) {
                // A failed load-more does not fall back to the cache.
                l.onLoadMoreFeeds(null, LoadMethod.NONE, false, null, msg);
            }
        });
    }

    @Override
    public void removeAllFeeds() {
        // Clearing both cursors makes the next requests send an empty offset object.
        super.removeAllFeeds();
        mPrevOffset = null;
        mNextOffset = null;
    }
}
