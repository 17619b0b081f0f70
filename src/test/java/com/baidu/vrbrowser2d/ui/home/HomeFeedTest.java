/*
 * Exercises the home feed against the stub server, step by step. The list first shows five
 * entries, a pull-down refresh reports no new items, and scrolling loads a second page of four
 * until load-more is switched off. A click then opens the video preview, and the search bar opens
 * search. After the server stops, a new start must show the same first five entries. feedTypes
 * reads the entry types from the feed adapter, and drag fakes a finger pull on the swipe layout.
 * The steps depend on their order: the final check compares against the list built by the earlier
 * steps.
 */
package com.baidu.vrbrowser2d.ui.home;

import static com.baidu.vrbrowser2d.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BaseFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsAdapter;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Test
    public void showsRefreshesPagesAndOpensTheFeedAndShowsTheCachedFeedOffline() throws Exception {
        Activity main = AppLauncher.startApp();
        final RecyclerView list = (RecyclerView) main.findViewById(R.id.swipe_target);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedTypes(list).size() == 5;
            }
        });
        // The server's fixed banner stays at its lock position 0 above the first page.
        assertEquals(Arrays.asList(FeedType.BANNER, FeedType.NORMAL, FeedType.HORIZONTAL_FEED,
                FeedType.TOPIC_FEED, FeedType.NORMAL), feedTypes(list));
        assertTrue(AppLauncher.visibleTexts(list).contains("Ocean Dive"));

        // A drag from y=100 to y=600 on the swipe layout triggers a refresh; the top message must
        // report 0 new items, and the list must keep its five entries.
        drag(main.findViewById(R.id.swipeToLoadLayout), 100, 600);
        final TextView message = (TextView) main.findViewById(R.id.feed_top_msg_text);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "0 new items".equals(message.getText().toString());
            }
        });
        assertEquals(5, feedTypes(list).size());

        // Scrolling to position 4, the last of five, must load the next page and append four
        // entries, for nine in all.
        list.scrollToPosition(4);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedTypes(list).size() == 9;
            }
        });
        assertEquals(Arrays.asList(FeedType.LIVE, FeedType.NORMAL, FeedType.TOPIC_FEED, FeedType.NORMAL),
                feedTypes(list).subList(5, 9));
        // Scrolling to the last of the nine asks for more; the wait ends when load-more is
        // disabled, and the count staying at nine shows no further entries came.
        list.scrollToPosition(8);
        final SwipeToLoadLayout swipe = (SwipeToLoadLayout) main.findViewById(R.id.swipeToLoadLayout);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !swipe.isLoadMoreEnabled();
            }
        });
        assertEquals(9, feedTypes(list).size());

        list.scrollToPosition(0);
        // The half-second looper run after scrolling back lets the list lay out its top rows, so a
        // view holder for position 1 exists.
        AppLauncher.runLooper(Duration.ofMillis(500));
        // Position 1 is the first entry after the banner; clicking its image must start the
        // preview for videoId 3.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPreviewDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getIntExtra("videoId", 0));

        main.findViewById(R.id.collapsingappbar_searchbar).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), opened.getComponent().getClassName());

        // With the server stopped, the five entries the new start shows cannot come from the
        // network, and they must equal the first five of the online list.
        server.stop();
        Activity offline = AppLauncher.startApp();
        final RecyclerView cached = (RecyclerView) offline.findViewById(R.id.swipe_target);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return feedTypes(cached).size() == 5;
            }
        });
        assertEquals(feedTypes(list).subList(0, 5), feedTypes(cached));
    }

    /**
     * Maps each presenter in the adapter's data to its FeedType, in adapter order; the cast fails
     * if the adapter is not a FeedsAdapter.
     */
    private static List<FeedType> feedTypes(RecyclerView list) {
        List<FeedType> types = new ArrayList<>();
        for (BaseFeedPresenter presenter : ((FeedsAdapter) list.getAdapter()).getData()) {
            types.add(presenter.getType());
        }
        return types;
    }

    /**
     * Sends a down, ten evenly spaced moves and an up, all at x=100. For example, from 100 to 600
     * the moves reach y=150, 200, and so on up to 600, 10 ms apart, and the up comes 200 ms after
     * the down.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // The difference is a float, so the product is divided as a float and no integer
            // truncation occurs.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
