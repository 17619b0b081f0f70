/*
 * Tests the video detail screen and the preview detail reached through the app's video route. They
 * cover the loaded title and description, recommendations, playback with pause, the quality switch
 * and moving on to the next video. They also cover the share dialog and the page fragment chosen
 * by video type. Each test starts on Wi-Fi. openDetail builds the activity from the extras a
 * category grid passes, and waitForText and shareDialog poll because content arrives from the stub
 * server asynchronously.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.video.VideoPreviewDetailActivity;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.tencent.tauth.Tencent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    @Before
    public void setUp() {
        onWifi();
    }

    static void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens a video's detail as a category grid does: its id and the ids of the grid. */
    static FragmentActivity openDetail(int videoId, Integer... gridIds) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class)
                .putExtra("videoId", videoId).putExtra("videoIdList", new ArrayList<>(Arrays.asList(gridIds)));
        return Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
    }

    static void waitForText(final FragmentActivity activity, final int id, final String text) throws Exception {
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not exist yet while the page inflates, so null counts as not ready.
                TextView view = (TextView) activity.findViewById(id);
                return view != null && text.equals(view.getText().toString());
            }
        });
    }

    static Fragment page(FragmentActivity activity) {
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.videodetail_frame);
        // The page sits two levels down: the detail fragment in videodetail_frame hosts it under
        // videodetail_all, so that fragment's child manager is asked.
        return detail.getChildFragmentManager().findFragmentById(R.id.videodetail_all);
    }

    @Test
    public void detailShowsTheVideoPlaysPausesSwitchesQualityPlaysNextAndOpensARecommendation() throws Exception {
        // The streams of video 3 last five seconds.
        for (String quality : new String[]{"HIGH", "LOW"}) {
            // Each playlist URL is registered with an empty header map, and a lookup matches only
            // a source built the same way; otherwise no duration of 5000 ms is found.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(server.getBaseUrl() + "hls/3/" + quality + ".m3u8",
                    new HashMap<String, String>()), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        }
        final FragmentActivity activity = openDetail(3, 3);
        waitForText(activity, R.id.app_name, "Ocean Dive");
        assertEquals("Coral reef at twenty metres", ((TextView) activity.findViewById(R.id.app_detail)).getText().toString());
        final GridView recommends = (GridView) activity.findViewById(R.id.recommend_GirdView);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Video 3 must come with exactly two recommendations.
                return recommends.getAdapter() != null && recommends.getAdapter().getCount() == 2;
            }
        });

        final VrMovieView player = AppLauncher.find(activity.getWindow().getDecorView(), VrMovieView.class);
        assertTrue(player.getVideoUri().toString().endsWith("/hls/3/HIGH.m3u8"));
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return player.isAllReady();
            }
        });
        int before = player.getCurrentPosition();
        AppLauncher.runLooper(Duration.ofSeconds(2));
        // Two seconds of looper time must move playback forward by at least 2000 ms.
        assertTrue(player.getCurrentPosition() >= before + 2000);

        activity.findViewById(R.id.pause_play_btn).performClick();
        int paused = player.getCurrentPosition();
        AppLauncher.runLooper(Duration.ofSeconds(2));
        // After the pause button, two seconds of looper time must leave the position unchanged.
        assertEquals(paused, player.getCurrentPosition());

        ((RadioGroup) activity.findViewById(R.id.videodetail_selectft_radio_groupfull)).check(R.id.mode_2);
        // Checking mode_2 in the full-screen quality group must switch the source to the LOW
        // playlist and change the quality label.
        assertTrue(player.getVideoUri().toString().endsWith("/hls/3/LOW.m3u8"));
        assertEquals("\u6807\u6e05", ((TextView) activity.findViewById(R.id.select_ft)).getText().toString());

        recommends.performItemClick(recommends.getChildAt(0), 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The first recommendation is video 1; its intent is built into a second detail, which
        // must load that video's title.
        assertEquals(1, next.getIntExtra("videoId", 0));
        FragmentActivity nextDetail = Robolectric.buildActivity(VideoDetailActivity.class, next).setup().get();
        waitForText(nextDetail, R.id.app_name, "Alpine Lake Flight");

        // Played to its end, the video counts down and plays the next one in the list.
        activity.findViewById(R.id.pause_play_btn).performClick();
        // This second press resumes playback; six seconds of looper time run past the five-second
        // stream so the same activity moves on to Alpine Lake Flight.
        AppLauncher.runLooper(Duration.ofSeconds(6));
        waitForText(activity, R.id.app_name, "Alpine Lake Flight");
    }

    static Dialog shareDialog(final FragmentActivity activity) throws Exception {
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share");
                // The dialog fragment is found by the tag share, and its dialog exists only once
                // the fragment has been created, so both are checked.
                return share != null && share.getDialog() != null;
            }
        });
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share")).getDialog();
    }

    @Test
    public void shareOnTheDetailPageOpensTheShareDialog() throws Exception {
        FragmentActivity activity = openDetail(3, 3);
        waitForText(activity, R.id.app_name, "Ocean Dive");
        activity.findViewById(R.id.share_video).performClick();
        // Pressing share on the detail page must show a dialog that has the QQ session option.
        assertTrue(shareDialog(activity).findViewById(R.id.share_qq_session_layer) != null);
    }

    @Test
    public void theVideoTypeChoosesThePage() throws Exception {
        FragmentActivity vr = openDetail(1, 1);
        waitForText(vr, R.id.app_name, "Alpine Lake Flight");
        // Video 1 must open the VR page.
        assertTrue(page(vr) instanceof VideoDetailVRFragment);

        FragmentActivity film = openDetail(6, 6);
        waitForText(film, R.id.app_name, "Space Station Tour");
        // Video 6 must open the 3D page instead, which makes the page choice depend on the video's
        // type in the stub data.
        assertTrue(page(film) instanceof VideoDetail3DFragment);
    }

    @Test
    public void theVideoRouteOpensThePreviewDetailWithTheServersVideo() throws Exception {
        ActivityRouterHelper.navigate(RuntimeEnvironment.getApplication(), "heichaapp://video?id=3");
        // navigate starts the preview from the application context, so the started intent is taken
        // from the application's shadow and built into the preview screen.
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        final FragmentActivity preview = Robolectric.buildActivity(VideoPreviewDetailActivity.class, route).setup().get();
        waitForText(preview, R.id.app_name, "Ocean Dive");
        assertEquals("Coral reef at twenty metres", ((TextView) preview.findViewById(R.id.app_detail)).getText().toString());
        final GridView recommends = (GridView) preview.findViewById(R.id.recommend_GirdView);
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return recommends.getAdapter() != null && recommends.getAdapter().getCount() == 2;
            }
        });

        // Without WeChat its buttons are off; QQ takes the video's name and its share link.
        preview.findViewById(R.id.share_video).performClick();
        Dialog share = shareDialog(preview);
        assertFalse(share.findViewById(R.id.share_wechat_session_layer).isEnabled());
        assertFalse(share.findViewById(R.id.share_wechat_timeline_layer).isEnabled());
        share.findViewById(R.id.share_qq_session_layer).performClick();
        // The share completes asynchronously, so the test polls until the share SDK has recorded
        // its parameters.
        AppLauncher.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Tencent.getLastShareParams() != null;
            }
        });
        // The target link is the server's base URL plus share/movie/<id>, here share/movie/3, and
        // the title is the video's name.
        assertEquals(server.getBaseUrl() + "share/movie/3", Tencent.getLastShareParams().getString("targetUrl"));
        assertEquals("Ocean Dive", Tencent.getLastShareParams().getString("title"));
    }
}
