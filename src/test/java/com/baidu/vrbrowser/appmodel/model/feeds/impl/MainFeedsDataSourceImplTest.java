/*
 * Loads the main feeds through AppModelEntry's data source against the stub server. It checks each
 * reply by the load method passed to the listener: REPLACE, APPEND or NONE. The second test stops
 * the server to check when the reply saved under feedsCache is used.
 */
package com.baidu.vrbrowser.appmodel.model.feeds.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.vrbrowser.appmodel.AppModelEntry;
import com.baidu.vrbrowser.appmodel.model.feed.FeedsDataSource;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.FeedType;

import com.baidu.vrbrowser2d.AppLauncher;

import java.util.List;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainFeedsDataSourceImplTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void pullAsksForNewerFeedsPushForOlderAndFixedFeedsComeOncePerVersion() throws Exception {
        FeedsDataSource source = AppModelEntry.getInstance().getMainFeedsDataSourceImpl();

        // The first load of an empty source replaces it with 4 feeds and delivers the fixed extra
        // feeds once, a banner first.
        Result first = loadNew(source);
        assertEquals(FeedsDataSource.LoadMethod.REPLACE, first.method);
        assertEquals(4, first.feeds.size());
        assertTrue(first.newExtra);
        assertEquals(FeedType.BANNER, first.extraFeeds.get(0).geteType());

        // Pulling again adds nothing and, with the version unchanged, doesn't send the extra feeds
        // again.
        Result pull = loadNew(source);
        assertEquals(FeedsDataSource.LoadMethod.NONE, pull.method);
        assertFalse(pull.newExtra);

        // Loading more appends older feeds starting at id 15. A second load more gets none,
        // leaving 8: the first 4 plus 4 appended.
        Result more = loadMore(source);
        assertEquals(FeedsDataSource.LoadMethod.APPEND, more.method);
        assertEquals(15, more.feeds.get(0).getId());
        assertEquals(FeedsDataSource.LoadMethod.NONE, loadMore(source).method);
        assertEquals(8, source.getFeeds().size());
    }

    @Test
    public void theSavedReplyStandsInOnlyForAnEmptyList() throws Exception {
        FeedsDataSource shown = AppModelEntry.getInstance().getMainFeedsDataSourceImpl();
        loadNew(shown);
        server.stop();

        // This source already holds feeds, so the failed pull keeps them and gives NONE with the
        // error, without falling back to the saved reply.
        Result failed = loadNew(shown);
        assertEquals(FeedsDataSource.LoadMethod.NONE, failed.method);
        assertNotNull(failed.error);

        // A source fetched again starts empty, as the REPLACE shows, so the saved reply fills it
        // with the 4 feeds and no error.
        Result cached = loadNew(AppModelEntry.getInstance().getMainFeedsDataSourceImpl());
        assertEquals(FeedsDataSource.LoadMethod.REPLACE, cached.method);
        assertEquals(4, cached.feeds.size());
        assertNull(cached.error);

        // With the saved reply overwritten, an empty source has nothing to fall back on and
        // reports the error.
        SharedPreferencesHelper.getInstance().putString("feedsCache", "");
        Result none = loadNew(AppModelEntry.getInstance().getMainFeedsDataSourceImpl());
        assertEquals(FeedsDataSource.LoadMethod.NONE, none.method);
        assertNotNull(none.error);
    }

    /**
     * One listener for both load kinds. Each load gets a new one, so a callback can only complete
     * its own request.
     */
    private static class Result implements FeedsDataSource.OnLoadNewFeedsListener,
            FeedsDataSource.OnLoadMoreFeedsListener {
        boolean done;
        List<BaseFeedBean> feeds;
        FeedsDataSource.LoadMethod method;
        boolean newExtra;
        List<BaseFeedBean> extraFeeds;
        String error;

        @Override
        public void onLoadNewFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod method,
                boolean newExtra, List<BaseFeedBean> extraFeeds, Bundle extra, String error) {
            // The extra Bundle of the new-feeds callback is dropped; the rest is recorded the same
            // way.
            onLoadMoreFeeds(feeds, method, newExtra, extraFeeds, error);
        }

        @Override
        public void onLoadMoreFeeds(List<BaseFeedBean> feeds, FeedsDataSource.LoadMethod method,
                boolean newExtra, List<BaseFeedBean> extraFeeds, String error) {
            this.feeds = feeds;
            this.method = method;
            this.newExtra = newExtra;
            this.extraFeeds = extraFeeds;
            this.error = error;
            // done is set after every field, so await returns only once the whole result is in
            // place.
            done = true;
        }

        Result await() throws Exception {
            AppLauncher.waitFor(() -> done);
            return this;
        }
    }

    private static Result loadNew(FeedsDataSource source) throws Exception {
        Result result = new Result();
        source.loadNewFeeds(result);
        return result.await();
    }

    private static Result loadMore(FeedsDataSource source) throws Exception {
        Result result = new Result();
        source.loadMoreFeeds(result);
        return result.await();
    }
}
