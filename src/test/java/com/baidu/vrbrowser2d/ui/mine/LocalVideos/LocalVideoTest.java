/*
 * Drives the local-video flow end to end: a content provider registered under the media store
 * authority answers every query with one row for a 4096-byte file written to external storage. The
 * test then walks the list screen, the in-app player, the mode picker, the landscape guide and the
 * VR activity's launch intent. Each screen is built from the intent the previous one started, so
 * the steps must run in this order and share the one file and the list activity. The class-rule
 * stub server collects the click report checked after playback starts. The test ends by checking
 * that a refresh turns the spinner off.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.vr.vrplayer.VrMovieView;
import com.baidu.vrbrowser.unity.ui.UnityActivity;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.landscape.LandscapeSwitchGuideActivity;
import com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer.LocalVideoPlayerActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import local.server.StubServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Local videos: a video file on the device shows in the list, plays in the in-app player,
 * and plays in VR mode in the mode the user picks.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoTest {
    /**
     * A class rule, so one stub server instance is shared by every test in the class rather than
     * recreated per test.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /** The device's media store, which has indexed one video file. */
    public static class DeviceMediaStore extends ContentProvider {
        /**
         * Static because the provider is constructed with no arguments and has no other way to
         * learn the file; it must be set before the provider is queried, since query reads its
         * name, path and length.
         */
        static File video;

        @Override
        public boolean onCreate() {
            // Returning true marks the provider ready; it holds no state to set up.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection, selection and sort order and answers with the same
            // columns every time, so every media-store query made through the resolver sees
            // exactly one video.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
                    MediaStore.Video.Media.ALBUM, MediaStore.Video.Media.ARTIST, MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION,
                    MediaStore.Video.Media.SIZE});
            // One row: id 7, title "clip", empty album and artist, a duration of 5000 ms, and the
            // real name, path and length of the test file, so the list can show the title and
            // derive the size label from 4096 bytes.
            cursor.addRow(new Object[]{7, "clip", "", "", video.getName(), "video/mp4", video.getPath(), 5000, video.length()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // No type, no inserted row and zero affected rows are returned; only query carries
            // data.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aVideoOnTheDeviceIsListedAndPlaysInTheChosenMode() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        // mkdirs is needed because Files.write does not create missing parent directories.
        video.getParentFile().mkdirs();
        // 4096 zero bytes give a length of exactly 4 KiB, which the size label below must render
        // as "4KB".
        Files.write(video.toPath(), new byte[4096]);
        DeviceMediaStore.video = video;
        // Registering under MediaStore.AUTHORITY routes the app's content-resolver queries for the
        // media store to DeviceMediaStore.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new DeviceMediaStore());
        // Granted before the list activity is created, since the list reads external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        Activity list = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
        final ListView videos = (ListView) list.findViewById(R.id.local_video_list_view);
        // The adapter may be filled after setup returns, so the test polls until it exists and
        // holds the one row instead of reading it right away.
        AppLauncher.waitFor(() -> videos.getAdapter() != null && videos.getAdapter().getCount() == 1);
        // The row is built straight from the adapter with no convert view, so its children can be
        // read and clicked without the list being laid out.
        View row = videos.getAdapter().getView(0, null, videos);
        assertEquals("clip", ((TextView) row.findViewById(R.id.local_video_name)).getText().toString());
        assertEquals("4KB", ((TextView) row.findViewById(R.id.local_video_size)).getText().toString());

        // The play button opens the in-app player on the file and reports the click.
        row.findViewById(R.id.local_video_play_btn).performClick();
        Intent play = shadowOf(list).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is built from the started intent itself, so it receives the same extras the
        // list passed.
        Activity inApp = Robolectric.buildActivity(LocalVideoPlayerActivity.class, play).setup().get();
        VrMovieView movie = AppLauncher.find(inApp.getWindow().getDecorView(), VrMovieView.class);
        assertEquals("file://" + video.getPath(), movie.getVideoUri().toString());
        // Takes the first report the stub server holds for these type and key arguments; its data
        // object carries the two values checked next.
        JsonObject click = server.reports(2252, "1034", 1).get(0).getAsJsonObject("data");
        assertEquals(1, click.get("1034").getAsInt());
        assertEquals(4, click.get("1033").getAsInt());

        // Clicking the row body, unlike the play button, starts the mode-selection screen.
        videos.performItemClick(row, 0, 0);
        Intent select = shadowOf(list).getNextStartedActivity();
        Activity modes = Robolectric.buildActivity(LocalVideoModeSelectActivity.class, select).setup().get();
        GridView grid = (GridView) modes.findViewById(R.id.gv_video_modes);
        // Picks the grid's second mode; the VR launch below must carry type NORMAL_3D_LR for it.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        modes.findViewById(R.id.local_video_mode_activity_play_btn).performClick();

        Intent guide = shadowOf(modes).getNextStartedActivity();
        Activity guideScreen = Robolectric.buildActivity(LandscapeSwitchGuideActivity.class, guide).setup().get();
        // Runs five seconds of looper time so that any delayed start from the guide screen has
        // happened before the next started intent is read.
        AppLauncher.runLooper(Duration.ofSeconds(5));
        Intent player = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(UnityActivity.class.getName(), player.getComponent().getClassName());
        JsonObject param = JsonParser.parseString(player.getStringExtra("param")).getAsJsonObject();
        assertEquals("NORMAL_3D_LR", param.get("type").getAsString());
        assertEquals(video.getPath(), param.getAsJsonArray("Local").get(0).getAsJsonObject().get("playUrl").getAsString());

        // Pulling the list scans again; the spinner stops once the scan is back.
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.findViewById(R.id.mine_local_video_swipe_layout);
        // Forcing the spinner on first means the assertion below proves the rescan turned it off,
        // not that it was never on.
        swipe.setRefreshing(true);
        // The app-bar action icon starts the same rescan a pull would.
        list.findViewById(R.id.appbar_action_icon).performClick();
        AppLauncher.waitFor(() -> !swipe.isRefreshing());
        assertFalse(swipe.isRefreshing());
    }
}
