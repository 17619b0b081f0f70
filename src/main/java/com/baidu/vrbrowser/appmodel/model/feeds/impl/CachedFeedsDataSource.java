package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The main feed source. preload asks for the first page of feed_list; the reply is kept under
 * "feedsCache", the key the home feed falls back to, and when the network fails the saved reply
 * is used instead. Either way an ExtraFeedsHolder is posted once the load is over.
 */
public class CachedFeedsDataSource extends BaseFeedsDataSource {

    private static final String CACHE_KEY = "feedsCache";

    @Override
    public void preload() {
        JSONObject request = new JSONObject();
        try {
            request.put("refreshType", 1);
            request.put("fixedDataVersion", extraVersion);
            request.put("cuid", AppContextHolder.getCuid());
            request.put("userId", ModelEntry.getInstance().getAppCacheManager().getUserId());
            request.put("feedOffset", new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CommonModelEntry.getInstance().getOnlineResourceManager().loadMainFeeds(request, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                if (apply(response)) {
                    SharedPreferencesHelper.getInstance().putString(CACHE_KEY, response.toString());
                }
                EventBus.getDefault().post(new ExtraFeedsHolder());
            }

            @Override
            public void onError(String errorMessage) {
                String cached = SharedPreferencesHelper.getInstance().getString(CACHE_KEY);
                if (!cached.isEmpty()) {
                    try {
                        apply(new JSONObject(cached));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                EventBus.getDefault().post(new ExtraFeedsHolder());
            }
        });
    }

    /**
     * Takes the feeds and, when their version is newer, the fixed feeds of a reply. Returns true
     * when the reply carried feeds.
     */
    @SuppressWarnings("unchecked")
    private boolean apply(JSONObject response) {
        Object[] result = parseResponse(response);
        if (result == null) {
            return false;
        }
        List<Feed> newFeeds = (List<Feed>) result[2];
        int newVersion = (Integer) result[3];
        List<Feed> newExtraFeeds = (List<Feed>) result[4];
        if (isExtraNewer(newVersion, newExtraFeeds)) {
            updateExtra(newVersion, newExtraFeeds);
        }
        if (newFeeds == null || newFeeds.isEmpty()) {
            return false;
        }
        setFeeds(newFeeds);
        return true;
    }
}
