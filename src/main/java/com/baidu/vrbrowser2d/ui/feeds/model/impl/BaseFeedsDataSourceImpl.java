/*
 * Holds the feed list, the extra item list and its version, and turns a server JSON reply into a
 * positional array that subclasses read with the RETURN_INDEX constants. Subclasses fetch the data
 * and call parseResponse, then apply the result with the list mutators and with
 * shouldUpdateExtraFeeds and updateExtraFeeds. The extra list only moves forward when a reply
 * carries a higher version.
 */
package com.baidu.vrbrowser2d.ui.feeds.model.impl;

import com.baidu.vrbrowser2d.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser2d.bean.feed.FeedType;
import com.baidu.vrbrowser2d.ui.feeds.model.FeedsDataSource;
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
     * Slots of the array returned by parseResponse; the order here must match the array literal
     * built there.
     */
    protected static final int RETURN_INDEX_NEED_REFRESH = 0;
    protected static final int RETURN_INDEX_FEEDS_OFFSET = 1;
    protected static final int RETURN_INDEX_FEEDS = 2;
    protected static final int RETURN_INDEX_EXTRA_VERSION = 3;
    protected static final int RETURN_INDEX_EXTRA_FEEDS = 4;

    protected List<BaseFeedBean> mFeeds = new ArrayList<>();
    protected List<BaseFeedBean> mExtraFeeds;
    /**
     * Starts at 0 as an int field default; removeAllFeeds sets it to -1, so any reply version of 0
     * or more then counts as newer.
     */
    protected int mExtraVersion;

    @Override
    public void cancelAllLoadFeeds() {
        // Default implement
    }

    @Override
    public List<BaseFeedBean> getFeeds() {
        return mFeeds;
    }

    @Override
    public void replaceFeeds(List<BaseFeedBean> feeds) {
        // A null list just empties the held list, which is how a refresh with no items clears the
        // data.
        mFeeds.clear();
        if (feeds != null) {
            mFeeds.addAll(feeds);
        }
    }

    @Override
    public void prependFeeds(List<BaseFeedBean> feeds) {
        // Inserts the whole batch at index 0 and keeps its internal order, so the batch sits above
        // the items already held.
        mFeeds.addAll(0, feeds);
    }

    @Override
    public void appendFeeds(List<BaseFeedBean> feeds) {
        mFeeds.addAll(feeds);
    }

    @Override
    public void removeFeed(BaseFeedBean feedBean) {
        mFeeds.remove(feedBean);
    }

    @Override
    public void removeAllFeeds() {
        mFeeds.clear();
        mExtraFeeds = null;
        mExtraVersion = -1;
    }

    @Override
    public List<BaseFeedBean> getExtraFeeds() {
        return mExtraFeeds;
    }

    /**
     * Returns null when code is not 0 or when any present field has the wrong JSON type. Otherwise
     * every slot is filled, with the defaults false, null, null, -1 and null for absent or
     * JSON-null keys. Example: data {feedData:{data:[...]}} with no fixedData gives [false, null,
     * list, -1, null].
     */
    protected Object[] parseResponse(JSONObject response) {
        Object[] retObjArray = null;
        try {
            int code = response.getInt("code");
            if (code == 0) {
                JSONObject data = response.getJSONObject("data");
                boolean needRefresh = false;
                if (!data.isNull("needRefresh")) {
                    needRefresh = data.getBoolean("needRefresh");
                }
                JSONObject feedOffset = null;
                List<BaseFeedBean> feeds = null;
                if (!data.isNull("feedData")) {
                    JSONObject feedData = data.getJSONObject("feedData");
                    if (!feedData.isNull("feedOffset")) {
                        feedOffset = feedData.getJSONObject("feedOffset");
                    }
                    if (!feedData.isNull("data")) {
                        JSONArray feedArray = feedData.getJSONArray("data");
                        feeds = parseFeedsJson(feedArray);
                    }
                }
                int extraVersion = -1;
                List<BaseFeedBean> extraFeeds = null;
                if (!data.isNull("fixedData")) {
                    JSONObject fixedData = data.getJSONObject("fixedData");
                    if (!fixedData.isNull("version")) {
                        extraVersion = fixedData.getInt("version");
                    }
                    if (!fixedData.isNull("data")) {
                        JSONArray feedArray = fixedData.getJSONArray("data");
                        extraFeeds = parseFeedsJson(feedArray);
                    }
                }
                retObjArray = new Object[]{needRefresh, feedOffset, feeds, extraVersion, extraFeeds};
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retObjArray;
    }

    /**
     * Each element needs an int type and a data object; the type is matched against the FeedType
     * values and the data is mapped by Gson to that type's class. Elements whose type matches no
     * FeedType are skipped, but a malformed element makes the whole result null.
     */
    private List<BaseFeedBean> parseFeedsJson(JSONArray feedArray) {
        List<BaseFeedBean> feedBeans = null;
        try {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            feedBeans = new ArrayList<>(feedArray.length());
            for (int i = 0; i < feedArray.length(); i++) {
                BaseFeedBean baseFeedBean = null;
                JSONObject feedObject = feedArray.getJSONObject(i);
                int type = feedObject.getInt("type");
                FeedType[] values = FeedType.values();
                for (FeedType feedType : values) {
                    if (type == feedType.getType()) {
                        baseFeedBean = gson.fromJson(feedObject.getJSONObject("data").toString(), feedType.getFeedClass());
                        break;
                    }
                }
                if (baseFeedBean != null) {
                    feedBeans.add(baseFeedBean);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            feedBeans = null;
        }
        return feedBeans;
    }

    @Override
    public void setParams(Map<String, ?> params) {
        mParams = params;
    }

    protected Map<String, ?> mParams;

    /**
     * Only the version decides: a reply version of 3 against a held 2 returns true, and an equal
     * or lower version returns false; the list argument is not consulted.
     */
    protected boolean shouldUpdateExtraFeeds(int extraVersion, List<BaseFeedBean> extraFeeds) {
        return extraVersion > mExtraVersion;
    }

    protected void updateExtraFeeds(int extraVersion, List<BaseFeedBean> extraFeeds) {
        this.mExtraFeeds = extraFeeds;
        this.mExtraVersion = extraVersion;
    }
}
