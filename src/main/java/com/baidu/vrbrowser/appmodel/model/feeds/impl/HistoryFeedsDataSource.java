/*
 * Fetches a page of feeds through the online resource manager's loadHistoryFeeds call and hands
 * the parsed feeds to a LoadCallback. loadFeeds builds a JSON request from the cuid and user id
 * plus the caller's type, start and limit. handleResponse then turns the reply's data array into
 * Feed objects. Nothing is stored in the inherited feed list; results go only to the callback.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.vrbrowser.appmodel.ModelEntry;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFeedsDataSource extends BaseFeedsDataSource {

    private static final String TAG = "HistoryFeedsDataSourceImpl";

    /**
     * refreshType is always sent as 1, and the caller's first argument goes out as "type". A
     * JSONException from put is only logged, so a partly filled request is still returned and
     * sent.
     */
    private JSONObject buildRequest(int type, int start, int limit) {
        JSONObject jsonRequest = new JSONObject();
        try {
            jsonRequest.put("refreshType", 1);
            jsonRequest.put("cuid", AppContextHolder.getCuid());
            jsonRequest.put("userId", ModelEntry.getInstance().getAppCacheManager().getUserId());
            jsonRequest.put("type", type);
            jsonRequest.put("start", start);
            jsonRequest.put("limit", limit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonRequest;
    }

    @Override
    public void loadFeeds(int type, int start, int limit, final LoadCallback l) {
        JSONObject jsonRequest = buildRequest(type, start, limit);
        CommonModelEntry.getInstance().getOnlineResourceManager().loadHistoryFeeds(jsonRequest, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                handleResponse(response, l);
            }

            @Override
            public void onError(String error) {
                if (l != null) {
                    l.onError(error);
                }
            }
        });
    }

    /**
     * Reads a top-level "data" array without checking a code. If "data" is absent or the JSON is
     * malformed, onError is called. onSuccess can receive null when parseFeeds fails.
     */
    private void handleResponse(JSONObject response, final LoadCallback l) {
        try {
            if (!response.isNull("data")) {
                JSONArray data = response.getJSONArray("data");
                // Items with an unknown type are dropped, so the list can be shorter than the
                // array received.
                List<Feed> feeds = parseFeeds(data);
                if (l != null) {
                    l.onSuccess(feeds);
                }
            } else if (l != null) {
                l.onError("data is null");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (l != null) {
                l.onError(e.toString());
            }
        }
    }

}
