/*
 * Opens list screens through the app's router URLs and checks that each one fills from the stub
 * server. route() asks the router to navigate, checks which activity the recorded intent targets,
 * and builds that activity from the intent. waitForItems then polls a RecyclerView in the
 * activity's view tree until it holds an exact item count. The second test opens a topic grid and
 * checks the intent a video click produces, including the topic's list of video ids.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.brandzone.BrandTypeActivity;
import com.baidu.vrbrowser2d.ui.brandzone.BrandTypeDetailActivity;
import com.baidu.vrbrowser2d.ui.home.topicfilm.TopicFilmActivity;
import com.baidu.vrbrowser2d.ui.hotvideoip.HotVideoIPActivity;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;

import java.util.Arrays;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridRoutesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    // Up before the app starts, so that the start's config sync brings the hot sites.
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * Fails the test when the router targets a different screen; otherwise setup() creates, starts
     * and resumes the activity with whatever extras the router put in the intent.
     */
    private Activity route(String url, Class<? extends Activity> screen) {
        ActivityRouterHelper.navigate(app, url);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Uses the RecyclerView that AppLauncher.find returns from the window's view tree; the wait
     * succeeds only on exactly count items, so extra items fail as surely as missing ones.
     */
    private static void waitForItems(final Activity activity, final int count) throws Exception {
        final RecyclerView list = AppLauncher.find(activity.getWindow().getDecorView(), RecyclerView.class);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count;
            }
        });
    }

    @Test
    public void gridAndBrandRoutesOpenTheirListsFromTheServer() throws Exception {
        // VR videos recommended on the server: 1 and 3; live: 5; films: 6 and 7.
        waitForItems(route("heichaapp://destActivity?name=VideoGridActivity", VideoGridActivity.class), 2);
        waitForItems(route("heichaapp://destActivity?name=ZhiboGridActivity", ZhiboGridActivity.class), 1);
        waitForItems(route("heichaapp://film", FilmGridActivity.class), 2);
        // A topic id lists the topic's videos instead.
        waitForItems(route("heichaapp://picture?id=2", PicGridActivity.class), 3);
        // The brand list and the detail list for brand type 1 must each show two entries from the
        // server.
        waitForItems(route("heichaapp://brand", BrandTypeActivity.class), 2);
        waitForItems(route("heichaapp://brandDetail?brandType=1", BrandTypeDetailActivity.class), 2);

        // The hot sites of config cmd 1001 are sorted by their types into the video, pic and news grids.
        final Activity sites = route("heichaapp://destActivity?name=SiteGridActivity", SiteGridActivity.class);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each of the three grids must hold exactly one site; a site sorted into the wrong
                // grid would leave one grid at 0 and another at 2.
                for (int id : new int[]{R.id.list_video, R.id.list_pic, R.id.list_news}) {
                    if (((RecyclerView) sites.findViewById(id)).getAdapter().getItemCount() != 1) return false;
                }
                return true;
            }
        });

        // The IP page counts as loaded once its name field shows the server's name for id 2.
        final Activity ip = route("heichaapp://hotvideoip?id=2&subject=s", HotVideoIPActivity.class);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Blue Depth".equals(((TextView) ip.findViewById(R.id.hot_video_ip_name)).getText().toString());
            }
        });
    }

    @Test
    public void topicRouteListsTheTopicAndOpensAVideoWithTheTopicAsItsPlayList() throws Exception {
        // The topic with id 1 must bring three videos and, in the app bar, the topic's title.
        final Activity topic = route("heichaapp://hotvideo?id=1", TopicFilmActivity.class);
        final GridView grid = (GridView) topic.findViewById(R.id.topic_film_grid);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 3;
            }
        });
        assertEquals("Travel the world", ((TextView) topic.findViewById(R.id.appbar_title)).getText().toString());

        // Clicking position 1 must open its video, id 2, and pass all the grid's ids in grid
        // order, 1, 2 and 3, as the play list.
        grid.performItemClick(null, 1, 0);
        Intent preview = shadowOf(topic).getNextStartedActivity();
        assertEquals(VideoPreviewDetailActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(2, preview.getIntExtra("videoId", 0));
        assertEquals(Arrays.asList(1, 2, 3), preview.getIntegerArrayListExtra("videoIdList"));
    }
}
