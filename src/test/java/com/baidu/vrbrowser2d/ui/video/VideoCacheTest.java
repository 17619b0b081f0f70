/*
 * Drives offline caching end to end against the stub server. Downloads start from the detail page,
 * and the cache screen lists them with controls to start, pause, resume and delete. The tests also
 * cover the five-at-once limit, the Wi-Fi rule and serving cached files over the local HLS server.
 * All helpers work on the DownloadManager singleton: storedStatus flushes its writes while holding
 * the main looper, and waitForStatus lets the looper run so downloads progress. In these tests the
 * status is 1 after a start, 2 when done, 3 after a pause or a declined prompt, and 4 for a queued
 * sixth task.
 */
package com.baidu.vrbrowser2d.ui.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.videodetail.VideoDetailActivity;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.BindException;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import fi.iki.elonen.NanoHTTPD;

import local.server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Caching a video for offline: the detail's download button, the cache screen, and the
 * local HLS server on 127.0.0.1:8081 that plays the cached files.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCacheTest {
    /** The server's data with six copies of video 8 (ids 101 to 106). */
    @Rule
    public final StubServerRule server = new StubServerRule(data -> {
        JsonArray videos = data.getAsJsonArray("videos");
        for (int id = 101; id <= 106; id++) {
            // Index 7 is the eighth entry of the list; deepCopy is needed because adding the same
            // object six times and setting its id would leave every copy with id 106.
            JsonObject copy = videos.get(7).getAsJsonObject().deepCopy();
            copy.addProperty("id", id);
            videos.add(copy);
        }
    });

    /** The video tab is opened. */
    @Before
    public void startApp() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // Registers 1 << 20 (1,048,576) blocks as total, free and available for the data
        // directory, so any free-space check on it finds room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 20, 1 << 20);
        FragmentActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // tab_1 is the video tab.
        main.findViewById(R.id.tab_1).performClick();
    }

    /**
     * The app's local HLS server, which the app starts on 8081; when another run held the port at
     * that moment, it is started again once the port is free.
     */
    static void hlsServerRunning() throws Exception {
        Field field = StorageHelper.class.getDeclaredField("hlsLocalServer");
        field.setAccessible(true);
        // The server sits in a private static field, so it is read by reflection, and get(null)
        // works only because the field is static.
        NanoHTTPD hls = (NanoHTTPD) field.get(null);
        // Retries until the server is alive: each BindException means the port is still taken, so
        // it sleeps 500 ms and tries again, rethrowing when i reaches 1200, roughly ten minutes of
        // waiting.
        for (int i = 0; !hls.isAlive(); i++) {
            try {
                hls.start();
            } catch (BindException e) {
                if (i == 1200) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    static void network(int type) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Replaces the active network with a connected one of the given type; TYPE_MOBILE makes
        // the link count as not Wi-Fi.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Opens a video's detail as the video tab does and presses its download button. */
    static void cacheFromDetail(int videoId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class).putExtra("videoId", videoId);
        final FragmentActivity detail = Robolectric.buildActivity(VideoDetailActivity.class, intent).setup().get();
        // The button is pressed only once the title is filled, meaning the detail has loaded the
        // video it will cache.
        AppLauncher.waitFor(() -> detail.findViewById(R.id.app_name) != null
                && ((TextView) detail.findViewById(R.id.app_name)).getText().length() > 0);
        detail.findViewById(R.id.download_video).performClick();
    }

    /** Waits for a stored status while the main looper runs (downloads go on). */
    static void waitForStatus(final int videoId, final int status) throws Exception {
        // Unlike storedStatus, this lets the main looper run while it polls, so download callbacks
        // keep advancing the task.
        AppLauncher.waitFor(() -> DownloadManager.getInstance().getDownloadStatus(videoId) == status);
    }

    /**
     * Waits, with the main looper held so that no download callback runs, until the store has
     * taken the writes handed to it so far; returns the stored status.
     */
    static int storedStatus(int videoId) throws Exception {
        CountDownLatch queued = new CountDownLatch(1);
        // AsyncTask.execute queues on the serial executor, so once this no-op counts down, every
        // task queued before it has run; the 10-second bound fails the test instead of hanging.
        AsyncTask.execute(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        // Draining the store's async session then makes sure the writes those tasks handed it have
        // finished before the status is read.
        DownloadManager.getInstance().getAsyncSession().waitForCompletion();
        return DownloadManager.getInstance().getDownloadStatus(videoId);
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read returns -1, then closes the stream itself, so callers
        // pass a fresh stream and never reuse it.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    static byte[] get(String url) throws IOException {
        return read(new URL(url).openStream());
    }

    @Test
    public void detailCachesTheVideoTheCacheScreenListsItAndTheLocalServerPlaysIt() throws Exception {
        cacheFromDetail(3);
        // Right after the click, the stored status must already be 1.
        assertEquals(1, storedStatus(3));
        FragmentActivity cache = Robolectric.buildActivity(VideoCacheActivity.class).setup().get();
        ListView list = (ListView) cache.findViewById(R.id.cache_offline_list_view);
        assertEquals(1, list.getAdapter().getCount());
        // getChildAt(0) is the first laid-out row; it exists because setup() laid out the list.
        final View row = list.getChildAt(0);
        assertEquals("Ocean Dive", ((TextView) row.findViewById(R.id.cache_offline_video_name)).getText().toString());
        AppLauncher.waitFor(() -> "Downloaded".equals(((TextView) row.findViewById(R.id.cache_offline_process_size)).getText().toString()));
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_btn).getVisibility());

        // Cached files land under videoSaveDir/<videoId>/1/, for example 3/1/HIGH.m3u8; the
        // playlist and its three segments must match the server's bytes exactly.
        File dir = new File(UtilsConst.videoSaveDir, "3/1");
        byte[] playlist = Files.readAllBytes(new File(dir, "HIGH.m3u8").toPath());
        assertArrayEquals(get(server.getBaseUrl() + "hls/3/HIGH.m3u8"), playlist);
        for (int i = 0; i < 3; i++) {
            assertArrayEquals(get(server.getBaseUrl() + "hls/3/HIGH-" + i + ".ts"),
                    Files.readAllBytes(new File(dir, "HIGH-" + i + ".ts").toPath()));
        }

        // Tapping a finished row should play it; hlsServerRunning then makes sure port 8081
        // answers, restarting the server if it could not bind when the app started it.
        row.findViewById(R.id.click).performClick();
        hlsServerRunning();
        Intent play = shadowOf(cache).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), play.getComponent().getClassName());
        // The cached video is passed as a list of JSON strings; its first entry, parsed back, must
        // be video 3.
        assertEquals(3, new Gson().fromJson(play.getStringArrayListExtra("videoCacheList").get(0), VideoDetailBean.class).getId());
        // Paths on the local server mirror those under videoSaveDir, so /3/1/HIGH.m3u8 must return
        // the cached playlist and /3/1/HIGH-2.ts the last cached segment.
        assertArrayEquals(playlist, get("http://127.0.0.1:8081/3/1/HIGH.m3u8"));
        assertArrayEquals(Files.readAllBytes(new File(dir, "HIGH-2.ts").toPath()), get("http://127.0.0.1:8081/3/1/HIGH-2.ts"));
    }

    @Test
    public void localServerRefusesPathsOutsideItsRoot() throws Exception {
        // The file sits one level above the save directory, so only a request that climbs out with
        // .. could reach it.
        File secret = new File(UtilsConst.videoSaveDir.getParentFile(), "secret.txt");
        Files.write(secret.toPath(), "secret".getBytes(StandardCharsets.UTF_8));
        hlsServerRunning();
        try (Socket socket = new Socket("127.0.0.1", 8081)) {
            // The request is written by hand so the .. segment is sent exactly as typed; the reply
            // must not contain the file's text.
            socket.getOutputStream().write("GET /../secret.txt HTTP/1.0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            assertFalse(new String(read(socket.getInputStream()), StandardCharsets.UTF_8).contains("secret"));
        }
    }

    @Test
    public void aSixthCacheWaitsUntilOneOfTheFiveRunningFinishes() throws Exception {
        Gson gson = new Gson();
        for (int id = 101; id <= 106; id++) {
            // Each copy's detail comes from the stub API, and its data object becomes a
            // VideoDetailBean that is queued directly, bypassing the detail screen.
            String detail = new String(get(server.getBaseUrl() + "api/v2/movie/" + id), StandardCharsets.UTF_8);
            CommonModelEntry.getInstance().getTsDownloadManager().addDownloadTask(gson.fromJson(
                    JsonParser.parseString(detail).getAsJsonObject().get("data"), VideoDetailBean.class));
        }
        // With five tasks ahead of it, the sixth is stored as 4 and has not yet written its
        // playlist.
        assertEquals(4, storedStatus(106));
        final File sixth = new File(UtilsConst.videoSaveDir, "106/1/HIGH.m3u8");
        assertFalse(sixth.exists());

        // Once the sixth playlist appears, at most four of ids 101 to 105 may still hold a task;
        // the assertion inside the poll checks this at the moment the sixth starts.
        AppLauncher.waitFor(() -> {
            if (!sixth.exists()) {
                return false;
            }
            int running = 0;
            for (int id = 101; id <= 105; id++) {
                running += CommonModelEntry.getInstance().getTsDownloadManager().hasTask(id) ? 1 : 0;
            }
            assertTrue(running < 5);
            return true;
        });
        for (int id = 101; id <= 106; id++) {
            // Every one of the six copies must finally reach 2.
            waitForStatus(id, 2);
        }
    }

    /**
     * Without Wi-Fi the download asks first; declining keeps it paused. The cache screen's row then
     * starts, pauses and resumes it, and edit mode deletes it with its files.
     */
    @Test
    public void cacheScreenStartsPausesResumesAndDeletes() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        cacheFromDetail(8);
        // On a mobile network the download first asks in a dialog; pressing cancel must leave it
        // stored as 3 with no directory created.
        ShadowDialog.getLatestDialog().findViewById(R.id.update_cancel).performClick();
        assertEquals(3, storedStatus(8));
        File dir = new File(UtilsConst.videoSaveDir, "8");
        assertFalse(dir.exists());

        network(ConnectivityManager.TYPE_WIFI);
        FragmentActivity cache = Robolectric.buildActivity(VideoCacheActivity.class).setup().get();
        ListView list = (ListView) cache.findViewById(R.id.cache_offline_list_view);
        View row = list.getChildAt(0);
        // The first tap on the row starts the task (1), and the second tap pauses it again (3).
        row.findViewById(R.id.click).performClick();
        assertEquals(1, storedStatus(8));
        row.findViewById(R.id.click).performClick();
        assertEquals(3, storedStatus(8));
        // Two more seconds of looper time show that the pause holds: the status stays 3 and not
        // even the first segment has been written.
        AppLauncher.runLooper(Duration.ofSeconds(2));
        assertEquals(3, DownloadManager.getInstance().getDownloadStatus(8));
        assertFalse(new File(dir, "1/HIGH-0.ts").exists());

        // A third tap resumes; the task must finish (2), write the last segment and show
        // Downloaded on the row.
        row.findViewById(R.id.click).performClick();
        waitForStatus(8, 2);
        assertTrue(new File(dir, "1/HIGH-2.ts").exists());
        assertEquals("Downloaded", ((TextView) row.findViewById(R.id.cache_offline_process_size)).getText().toString());

        // The app bar's action text turns on edit mode, which makes the row's check box usable for
        // choosing what to delete.
        cache.findViewById(R.id.appbar_action_text).performClick();
        row.findViewById(R.id.cache_offline_check_box).performClick();
        cache.findViewById(R.id.cache_offline_delete_btn).performClick();
        assertEquals(0, list.getAdapter().getCount());
        assertFalse(dir.exists());
        // Called only to flush the store, so the delete has reached it before hasItem is checked.
        storedStatus(8);
        assertFalse(DownloadManager.getInstance().hasItem(8));
    }

    @Test
    public void leavingWifiPausesTheCacheWhenCachingIsWifiOnly() throws Exception {
        cacheFromDetail(1);
        network(ConnectivityManager.TYPE_MOBILE);
        // Changing the active network alone is not enough; the connectivity broadcast is what lets
        // the app notice that Wi-Fi is gone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitForStatus(1, 3);
        // After the pause is stored, two more seconds of looper time must change nothing: the
        // status stays 3 and the last segment is never written.
        AppLauncher.runLooper(Duration.ofSeconds(2));
        assertEquals(3, DownloadManager.getInstance().getDownloadStatus(1));
        assertFalse(new File(UtilsConst.videoSaveDir, "1/1/HIGH-2.ts").exists());
    }
}
