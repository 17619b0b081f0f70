/*
 * Holds shared feed state and parses server replies for feed data sources. The state is the main
 * list mFeeds, a separately versioned extra list, and request parameters. parseResponse turns a
 * reply with code 0 into a five-slot array that subclasses read with the RETURN_INDEX constants
 * after a null check. parseFeedsJson maps each item's numeric type to a bean class through
 * FeedType and has Gson build the bean. shouldUpdateExtraFeeds and updateExtraFeeds are a
 * compare-then-store pair, so extra feeds are replaced only by a higher version.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.vrbrowser.appmodel.model.feed.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedsDataSourceImpl implements FeedsDataSource {
    /**
     * Slot positions in the array parseResponse returns; they must match the order of the array
     * literal built there.
     */
    protected static final int RETURN_INDEX_NEED_REFRESH = 0;
    protected static final int RETURN_INDEX_FEEDS_OFFSET = 1;
    protected static final int RETURN_INDEX_FEEDS = 2;
    protected static final int RETURN_INDEX_EXTRA_VERSION = 3;
    protected static final int RETURN_INDEX_EXTRA_FEEDS = 4;

    protected List<BaseFeedBean> mFeeds;
    protected List<BaseFeedBean> mExtraFeeds;
    /**
     * Starts at the int default 0 and becomes -1 after removeAllFeeds. With 0 stored, a reply with
     * version 0 does not update the extra feeds, while version 3 does.
     */
    protected int mExtraVersion;
    protected Map<String, ?> mParams;

    public BaseFeedsDataSourceImpl() {
        mFeeds = new ArrayList<BaseFeedBean>();
    }

    @Override
    public void cancelAllLoadFeeds() {
    }

    @Override
    public List<BaseFeedBean> getFeeds() {
        // Returns the live list, so a caller's changes alter this data source.
        return mFeeds;
    }

    @Override
    public void replaceFeeds(List<BaseFeedBean> feeds) {
        // A null argument leaves the list empty.
        mFeeds.clear();
        if (feeds != null) {
            mFeeds.addAll(feeds);
        }
    }

    @Override
    public void prependFeeds(List<BaseFeedBean> feeds) {
        // Unlike replaceFeeds, this needs a non-null list, because ArrayList.addAll throws
        // NullPointerException on null.
        mFeeds.addAll(0, feeds);
    }

    @Override
    public void appendFeeds(List<BaseFeedBean> feeds) {
        mFeeds.addAll(feeds);
    }

    @Override
    public void removeFeed(BaseFeedBean feed) {
        mFeeds.remove(feed);
    }

    @Override
    public void removeAllFeeds() {
        mFeeds.clear();
        mExtraFeeds = null;
        // After this reset, any reply version of 0 or above passes shouldUpdateExtraFeeds.
        mExtraVersion = -1;
    }

    @Override
    public List<BaseFeedBean> getExtraFeeds() {
        return mExtraFeeds;
    }

    @Override
    public void setParams(Map<String, ?> params) {
        mParams = params;
    }

    /**
     * 解析服务器返回的数据
     *
     * @return Object[] {needRefresh, feedsOffset, feeds, extraVersion, extraFeeds}
     */
    protected Object[] parseResponse(JSONObject response) {
        Object[] os = null;
        try {
            // A missing "code" key throws and is caught below; a non-zero code returns null
            // without reading "data".
            int code = response.getInt("code");
            if (code == 0) {
                JSONObject data = response.getJSONObject("data");

                boolean needRefresh = false;
                JSONObject feedsOffset = null;
                List<BaseFeedBean> feeds = null;
                int extraVersion = -1;
                List<BaseFeedBean> extraFeeds = null;

                JSONObject feedData;
                JSONArray _data;
                // Each key is optional; if it is absent or JSON null, its default of false, null
                // or -1 stays, so the feed slots of the result may be null.
                if (!data.isNull("needRefresh")) {
                    needRefresh = data.getBoolean("needRefresh");
                }
                if (!data.isNull("feedData")) {
                    feedData = data.getJSONObject("feedData");
                    if (!feedData.isNull("feedOffset")) {
                        feedsOffset = feedData.getJSONObject("feedOffset");
                    }
                    if (!feedData.isNull("data")) {
                        _data = feedData.getJSONArray("data");
                        feeds = parseFeedsJson(_data);
                    }
                }
                if (!data.isNull("fixedData")) {
                    JSONObject fixedData = data.getJSONObject("fixedData");
                    if (!fixedData.isNull("version")) {
                        extraVersion = fixedData.getInt("version");
                    }
                    if (!fixedData.isNull("data")) {
                        _data = fixedData.getJSONArray("data");
                        extraFeeds = parseFeedsJson(_data);
                    }
                }

                // The boolean and int are boxed, and subclasses cast them back to Boolean and
                // Integer.
                os = new Object[]{needRefresh, feedsOffset, feeds, extraVersion, extraFeeds};
            }
        } catch (JSONException e) {
            // Any malformed field discards the whole reply, and null is returned.
            e.printStackTrace();
        }
        return os;
    }

    private List<BaseFeedBean> parseFeedsJson(JSONArray jsonArray) {
        List<BaseFeedBean> list = null;
        try {
            // Date fields in the bean JSON must use this pattern.
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            list = new ArrayList<BaseFeedBean>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                BaseFeedBean feed = null;
                JSONObject item = jsonArray.getJSONObject(i);
                int type = item.getInt("type");
                // Items are matched by linear search over FeedType. An item whose type matches no
                // entry leaves feed null and is dropped, so types [1, 99] with only 1 known give a
                // one-element list.
                for (FeedType feedType : FeedType.values()) {
                    if (type == feedType.getType()) {
                        feed = gson.fromJson(item.getJSONObject("data").toString(), feedType.getFeedClass());
                        break;
                    }
                }
                if (feed != null) {
                    list.add(feed);
                }
            }
        } catch (JSONException e) {
            // One item missing "type" or "data" voids the whole list. The exception stops here, so
            // parseResponse still succeeds with a null feed slot.
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    protected boolean shouldUpdateExtraFeeds(int extraVersion, List<BaseFeedBean> extraFeeds) {
        // Only the version is compared; the list argument is ignored here.
        return extraVersion > mExtraVersion;
    }

    protected void updateExtraFeeds(int extraVersion, List<BaseFeedBean> extraFeeds) {
        mExtraFeeds = extraFeeds;
        mExtraVersion = extraVersion;
    }
}
