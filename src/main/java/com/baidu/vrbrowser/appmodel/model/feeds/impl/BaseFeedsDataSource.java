/*
 * Shared base for feed sources. It keeps the ordered feed list and the extra-feed list with its
 * version, and gives no-op or false defaults for the load and listener methods. It also offers
 * helpers that turn a server response into feeds. Subclasses call parseResponse to split a
 * response into its parts and parseFeeds to build typed Feed objects. They call isExtraNewer, then
 * updateExtra, so the extra list is replaced only when its version rises.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import com.baidu.vrbrowser.appmodel.model.feeds.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.Feed;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseFeedsDataSource implements FeedsDataSource {

    protected static final int STATE_INIT = 0;
    protected static final int STATE_LOADING = 1;
    protected static final int STATE_LOADED = 2;
    protected static final int STATE_ERROR = 3;
    protected static final int STATE_END = 4;

    /**
     * Created once and changed in place by setFeeds, prependFeeds, appendFeeds, removeFeed and
     * clearFeeds, so a list obtained from getFeeds keeps reflecting later changes.
     */
    protected List<Feed> feeds = new ArrayList<>();
    /**
     * Starts at 0 as an int field, and clearFeeds sets it to -1; isExtraNewer compares incoming
     * versions against it.
     */
    protected int extraVersion;
    protected List<Feed> extraFeeds;
    protected Map<String, ?> params;



    @Override
    public void init() {
    }

    @Override
    public void unInit() {
    }

    @Override
    public void setFullListener(FullLoadListener listener) {

    }

    @Override
    public void loadFeeds(int refreshType, int start, int limit, LoadCallback callback) {

    }

    @Override
    public void setLoadListener(FeedsLoadListener listener) {

    }

    @Override
    public void refresh() {

    }

    @Override
    public void preload() {

    }

    @Override
    public boolean hasMore() {
        // Base default: with no loading logic here there is no further page.
        return false;
    }

    @Override
    public void reset() {

    }

    @Override
    public List<Feed> getFeeds() {
        // This is the live list, not a copy, so a caller that changes it changes this source's
        // state.
        return this.feeds;
    }

    @Override
    public void setFeeds(List<Feed> feeds) {
        this.feeds.clear();
        this.feeds.addAll(feeds);
    }

    @Override
    public void prependFeeds(List<Feed> feeds) {
        this.feeds.addAll(0, feeds);
    }

    @Override
    public void appendFeeds(List<Feed> feeds) {
        this.feeds.addAll(feeds);
    }

    @Override
    public void removeFeed(Feed feed) {
        // Removes only the first element equal to feed by equals, if any.
        this.feeds.remove(feed);
    }

    @Override
    public void clearFeeds() {
        this.feeds.clear();
        this.extraFeeds = null;
        // With -1 stored, any later version of 0 or above counts as newer in isExtraNewer.
        this.extraVersion = -1;
    }

    @Override
    public List<Feed> getExtraFeeds() {
        return extraFeeds;
    }

    @Override
    public void setParams(Map<String, ?> params) {
        this.params = params;
    }

    /**
     * Returns null when code is not 0 or when a required key such as code or data is missing or of
     * the wrong type. Otherwise it returns five slots: needRefresh (Boolean), feedOffset
     * (JSONObject or null), feeds (List or null), extra version (Integer, -1 if absent) and extra
     * feeds. Example: {"code":0,"data":{}} gives [false, null, null, -1, null].
     */
    protected Object[] parseResponse(JSONObject response) {
        Object[] result = null;
        try {
            int errno = response.getInt("code");
            if (errno != 0) {
                return result;
            }
            JSONObject data = response.getJSONObject("data");

            boolean needRefresh = false;
            // Optional keys are read only when present and not JSON null, so their absence keeps
            // the defaults instead of throwing.
            if (!data.isNull("needRefresh")) {
                needRefresh = data.getBoolean("needRefresh");
            }

            JSONObject feedOffset = null;
            List<Feed> newFeeds = null;
            if (!data.isNull("feedData")) {
                JSONObject feedData = data.getJSONObject("feedData");
                if (!feedData.isNull("feedOffset")) {
                    feedOffset = feedData.getJSONObject("feedOffset");
                }
                if (!feedData.isNull("data")) {
                    JSONArray feedsArr = feedData.getJSONArray("data");
                    // parseFeeds gives null if any item is malformed, so a null feeds slot can
                    // mean either no data key or a bad item.
                    newFeeds = parseFeeds(feedsArr);
                }
            }

            int newVersion = -1;
            List<Feed> newExtraFeeds = null;
            if (!data.isNull("fixedData")) {
                JSONObject fixedData = data.getJSONObject("fixedData");
                if (!fixedData.isNull("version")) {
                    newVersion = fixedData.getInt("version");
                }
                if (!fixedData.isNull("data")) {
                    JSONArray feedsArr = fixedData.getJSONArray("data");
                    newExtraFeeds = parseFeeds(feedsArr);
                }
            }


            result = new Object[]{needRefresh, feedOffset, newFeeds, newVersion, newExtraFeeds};

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each item needs an int type and a data object. The type picks the Feed subclass from
     * FeedType, and Gson fills it from the data object. Items with an unknown type are skipped,
     * but a missing key throws and turns the whole result into null. An empty array gives an empty
     * list.
     */
    protected List<Feed> parseFeeds(JSONArray feedsArr) {
        List<Feed> feeds = null;
        try {
            GsonBuilder builder = new GsonBuilder();
            // Sets the pattern Gson uses for date fields it maps from each item's data.
            builder.setDateFormat("yyyy-MM-dd HH:mm:ss");
            Gson gson = builder.create();

            int size = feedsArr.length();
            feeds = new ArrayList<>(size);
            for (int i = 0; i < size; ++i) {
                Feed feed = null;
                JSONObject feedObj = feedsArr.getJSONObject(i);

                int type = feedObj.getInt("type");
                for (FeedType feedType : FeedType.values()) {
                    if (type == feedType.getType()) {
                        feed = gson.fromJson(feedObj.getJSONObject("data").toString(), feedType.getFeedClass());
                        break;
                    }
                }
                if (feed != null) {
                    feeds.add(feed);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            feeds = null;
        }
        return feeds;
    }

    /**
     * Only the version is compared; newFeeds is not looked at. Right after construction
     * extraVersion is 0, so version 0 is not newer; after clearFeeds it is -1, so version 0 is. An
     * absent version (-1) is newer than neither 0 nor -1.
     */
    protected boolean isExtraNewer(int newVersion, List<Feed> newFeeds) {
        return newVersion > this.extraVersion;
    }

    /**
     * List and version are replaced together, so the next isExtraNewer compares against this
     * version.
     */
    protected void updateExtra(int newVersion, List<Feed> newFeeds) {
        this.extraFeeds = newFeeds;
        this.extraVersion = newVersion;
    }

}
