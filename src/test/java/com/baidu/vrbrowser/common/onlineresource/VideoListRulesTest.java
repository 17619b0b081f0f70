/*
 * Checks three list rules of the app's video data. The first test drives the paging cache
 * directly. It shows when an update returns true, how a short page cuts the list, and that a page
 * past the end is rejected. The second test loads a page once with the server up, stops the
 * server, and expects the same list and a matching count from what was stored. The third test
 * writes page configs into the shared settings before creating a manager, so that the manager's
 * init reads them.
 */
package com.baidu.vrbrowser.common.onlineresource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.common.videolist.VideoListManager;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.AppLauncher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServer;
import local.server.StubServerRule;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoListRulesTest {

    /**
     * Builds one bean per id, in argument order, each named "v" plus its id, so videos(1, 2) gives
     * beans 1 and 2 and sets nothing else.
     */
    private static List<VideoDetailBean> videos(int... ids) {
        List<VideoDetailBean> list = new ArrayList<>();
        for (int id : ids) {
            VideoDetailBean bean = new VideoDetailBean();
            bean.setId(id);
            bean.setName("v" + id);
            list.add(bean);
        }
        return list;
    }

    /**
     * Reduces a list to its ids in order, so cached pages can be compared with Arrays.asList; it
     * would throw on null, so the null read is checked with assertNull instead.
     */
    private static List<Integer> ids(List<VideoDetailBean> list) {
        List<Integer> ids = new ArrayList<>();
        for (VideoDetailBean bean : list) {
            ids.add(bean.getId());
        }
        return ids;
    }

    @Test
    public void cachedPagesAppendReplaceAndCutTheTail() {
        VideoDetailListCache cache = new VideoDetailListCache();
        cache.init();
        // A first page at offset 0 and the next one at offset 2 both change the list, which is
        // then 1, 2, 3, 4.
        assertTrue(cache.updateVideoDetailList("p", "c", 0, 2, videos(1, 2)));
        assertTrue(cache.updateVideoDetailList("p", "c", 2, 2, videos(3, 4)));
        // A full page inside the list replaces only what changed.
        assertFalse(cache.updateVideoDetailList("p", "c", 0, 2, videos(1, 2)));
        // Replacing id 2 with 9 at offset 0 returns true and keeps 3 and 4 after it.
        assertTrue(cache.updateVideoDetailList("p", "c", 0, 2, videos(1, 9)));
        assertEquals(Arrays.asList(1, 9, 3, 4), ids(cache.getVideoDetailList("p", "c", 0, 10)));
        // A short page that does not end at the list's end becomes the new tail.
        assertTrue(cache.updateVideoDetailList("p", "c", 2, 2, videos(5)));
        assertEquals(Arrays.asList(1, 9, 5), ids(cache.getVideoDetailList("p", "c", 0, 10)));
        // A page past the end would leave a gap and is dropped.
        assertFalse(cache.updateVideoDetailList("p", "c", 7, 2, videos(6)));
        assertEquals(3, cache.getCategoryCount("p", "c"));
        // Reading from offset 3 of a three-item list gives null rather than an empty list.
        assertNull(cache.getVideoDetailList("p", "c", 3, 2));
        // Offset 2 returns the one remaining item even though two were asked for.
        assertEquals(Arrays.asList(5), ids(cache.getVideoDetailList("p", "c", 2, 2)));
    }

    @Test
    public void withoutTheServerTheCachedListAndCountAreServed() throws Exception {
        // Uses the process-wide managers, so the page and category names come from whatever page
        // config is active in this process.
        OnlineResourceApi resources = CommonModelEntry.getInstance().getOnlineResourceManager();
        VideoListConfig config = CommonModelEntry.getInstance().getVideoListConfig();
        final String page = config.getPageNames().get(0);
        final String category = config.getPageConfig(VideoListConfig.PageType.kVRPage).categoryNames.get(0);
        // Each callback adds one list: the first entry is the answer from the server, the second
        // the answer given after it stopped.
        final List<List<VideoDetailBean>> answers = new ArrayList<>();
        OnlineResourceApi.ListCallback<VideoDetailBean> collect = new OnlineResourceApi.ListCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> items) {
                answers.add(items);
            }
        };

        // The finally block stops the server even if the wait fails, so every later call in this
        // test runs without it.
        StubServer server = StubServerRule.start(StubServerRule.DATA);
        try {
            resources.loadVideoListPage(page, category, 0, 20, RequestConfig.refreshConfig(), collect);
            AppLauncher.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return answers.size() == 1;
                }
            });
        } finally {
            server.stop();
        }
        int served = answers.get(0).size();
        assertTrue(served > 0);

        // The ids are compared right after this call with no wait, so the answer from the stored
        // list is expected before loadVideoListPage returns.
        resources.loadVideoListPage(page, category, 0, 20, RequestConfig.defaultConfig(), collect);
        assertEquals(ids(answers.get(0)), ids(answers.get(1)));

        // Takes either the count from "data" or the error message, so an error fails the equality
        // check below instead of timing out.
        final List<Object> counts = new ArrayList<>();
        resources.loadVideoTagListSize(page, category, new OnlineResourceApi.ItemCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject item) {
                counts.add(item.optInt("data"));
            }

            @Override
            public void onError(String errorMessage) {
                counts.add(errorMessage);
            }
        });
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !counts.isEmpty();
            }
        });
        assertEquals(served, counts.get(0));
    }

    @Test
    public void aPushedPageListReplacesTheBuiltInPagesOnlyWhenValid() {
        // One page entry: %d is the page type and %s its name, with one sort entry and one
        // category.
        String page = "{\"pageType\":%d,\"name\":\"%s\",\"requestKey\":\"K\",\"sortType\":1,"
                + "\"sortList\":[{\"type\":1,\"name\":\"new\",\"requestKey\":\"\"}],"
                + "\"categoryList\":[{\"name\":\"c\",\"requestCategory\":\"\",\"requestTags\":\"t\",\"indexBaseLine\":0}]}";
        // Two pages, types 1 and 2, named A and B.
        String two = "{\"pageList\":[" + String.format(page, 1, "A") + "," + String.format(page, 2, "B") + "]}";
        ConfigManager.getInstance().putString(PrefKeys.pageListConfigV2, two);
        VideoListManager pushed = new VideoListManager();
        pushed.init();
        assertEquals(Arrays.asList("A", "B"), pushed.getPageNames());
        // An accepted push is copied to the local key and the pushed key is emptied, so it is
        // applied only once.
        assertEquals(two, ConfigManager.getInstance().getString(PrefKeys.pageListConfigLocal));
        assertEquals("", ConfigManager.getInstance().getString(PrefKeys.pageListConfigV2));

        // A single page is not a usable list: the built-in VR and 3D pages are used.
        ConfigManager.getInstance().putString(PrefKeys.pageListConfigV2, "{\"pageList\":[" + String.format(page, 1, "A") + "]}");
        VideoListManager invalid = new VideoListManager();
        invalid.init();
        // The built-in fallback has two pages, and its VR page has 12 categories.
        assertEquals(2, invalid.getPageNames().size());
        assertEquals(12, invalid.getPageConfig(VideoListConfig.PageType.kVRPage).categoryNames.size());
        // Empties the local list stored in the first half so that later managers in this process
        // do not read it.
        ConfigManager.getInstance().putString(PrefKeys.pageListConfigLocal, "");
    }
}
