/*
 * Checks the video tab. Its pager shows one tab per page name from the video list config, and the
 * first category's grid refreshes on a pull and loads more at the bottom. The stub data gives that
 * category more videos than one page holds. firstCategoryGrid walks the fragment tree because the
 * grid sits in fragments nested inside the tab's. scrollListener reads the grid's listener by
 * reflection so the test can report an idle scroll directly.
 */
package com.baidu.vrbrowser2d.ui.video;

import static com.baidu.vrbrowser2d.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoTabTest {
    /**
     * The server's data with 25 more VR videos in the first category of both the pushed page list
     * (recommended) and the built-in one (beauty), so it holds more than one page of 20.
     */
    @Rule
    public final StubServerRule server = new StubServerRule(data -> {
        JsonArray videos = data.getAsJsonArray("videos");
        // Each extra copies the first video with a new id and the name Extra i, so i from 0 to 24
        // gives ids 200 to 224 and names Extra 0 to Extra 24.
        JsonObject model = videos.get(0).getAsJsonObject();
        for (int i = 0; i < 25; i++) {
            // deepCopy keeps the original and each earlier extra unchanged when the copy's id,
            // name and tags are set.
            JsonObject more = model.deepCopy();
            more.addProperty("id", 200 + i);
            more.addProperty("name", "Extra " + i);
            // The tag array holds the names of the two categories the extras join.
            more.add("tag", JsonParser.parseString("[\"\u63a8\u8350\", \"\u7f8e\u5973\"]"));
            videos.add(more);
        }
    });

    private static GridView firstCategoryGrid(FragmentActivity activity) {
        return firstCategoryGrid(activity.getSupportFragmentManager().getFragments());
    }

    /** The pages sit in their pagers' fragments, which sit in the tab's. */
    private static GridView firstCategoryGrid(List<Fragment> fragments) {
        for (Fragment f : fragments) {
            // A matching fragment is used only once it has a view; until then the search goes on
            // and may return null, which the poll treats as not ready.
            if (f instanceof VideoTagFragment && f.getArguments().getInt("tagId") == 0 && f.getView() != null) {
                return (GridView) f.getView().findViewById(R.id.swipe_target);
            }
            // Only fragments that are added are asked for their child fragments; the first grid
            // found depth-first wins.
            GridView nested = f.isAdded() ? firstCategoryGrid(f.getChildFragmentManager().getFragments()) : null;
            if (nested != null) {
                return nested;
            }
        }
        return null;
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass, so a grid with no adapter yields an empty list
        // instead of failing.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((VideoDetailBean) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static AbsListView.OnScrollListener scrollListener(AbsListView list) throws Exception {
        // mOnScrollListener is AbsListView's private field, read by reflection so the test can
        // call the listener the app set without a real fling.
        Field field = AbsListView.class.getDeclaredField("mOnScrollListener");
        field.setAccessible(true);
        return (AbsListView.OnScrollListener) field.get(list);
    }

    /** A finger pulling the list down, as for a refresh. */
    static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // One down at y = 10, moves to 200 and 600, and an up, all at x = 100 over 150 ms of event
        // time: a 590-pixel downward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    @Test
    public void videoTabListsTheServersCategoriesAndPagesWithRefreshAndLoadMore() throws Exception {
        final FragmentActivity main = (FragmentActivity) AppLauncher.startApp();
        main.findViewById(R.id.tab_1).performClick();
        // One second of looper time lets the tab's nested fragments attach and start loading.
        AppLauncher.runLooper(java.time.Duration.ofSeconds(1));

        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("videoTab");
        TabLayout pages = (TabLayout) tab.getView().findViewById(R.id.video_tabs);
        List<String> pageNames = CommonModelEntry.getInstance().getVideoListConfig().getPageNames();
        // The pager must hold exactly one tab per configured page name, with the first tab titled
        // by the first name.
        assertEquals(pageNames.size(), pages.getTabCount());
        assertEquals(pageNames.get(0), pages.getTabAt(0).getText().toString());

        // A pull refreshes the first category from the server: its first page of 20, newest first.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                GridView grid = firstCategoryGrid(main);
                return grid != null && !names(grid).isEmpty();
            }
        });
        final GridView grid = firstCategoryGrid(main);
        // The pull is sent to the grid's parent, the layout that receives the drag.
        pullDown((View) grid.getParent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A full page of 20 with Extra 24, the last extra added, at the top shows the
                // refresh put the newest first.
                return names(grid).size() == 20 && names(grid).get(0).equals("Extra 24");
            }
        });

        // Idle at the bottom, the grid loads the rest.
        grid.setSelection(grid.getCount() - 1);
        // Idling the main looper lays out the new selection, so the last row is on screen before
        // the idle state is reported.
        shadowOf(Looper.getMainLooper()).idle();
        // The listener is called directly with SCROLL_STATE_IDLE, as if a scroll had just ended at
        // the bottom.
        scrollListener(grid).onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(grid).size() > 20;
            }
        });
        // Extra 0 comes after Extra 24 to Extra 5 in newest-first order, so it lies beyond the
        // first 20 and shows that a second page was appended.
        assertTrue(names(grid).contains("Extra 0"));
    }
}
