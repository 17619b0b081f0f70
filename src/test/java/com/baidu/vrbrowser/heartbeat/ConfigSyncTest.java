/*
 * Starts the app's screens under Robolectric against one StubServerRule for the class and checks
 * what the server's config leads to. The cases are an update dialog that downloads and installs an
 * APK, the limits on optional update prompts, files written to storage, stored config versions, a
 * start ad, a dialog opened by a link, and a push that opens a screen. Two helpers poll the main
 * looper until a condition holds and find a shown dialog by a view it contains. The tests share
 * the process's settings and models, so the update prompt counters are reset where a test depends
 * on them.
 */
package com.baidu.vrbrowser.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.widget.TextView;

import com.baidu.sw.library.basemodule.zeus.protobeans.CCResponse;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.appmodel.model.pushnotification.BVRPushNotificationBroadcastReceiver;
import com.baidu.vrbrowser.common.cachemodel.zeusmodel.QQGroupCloudHander;
import com.baidu.vrbrowser.heartbeat.update.Updater;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.app.AppDetailActivity;
import com.baidu.vrbrowser2d.ui.main.MainActivity;
import com.baidu.vrbrowser2d.ui.main.MainPresenter;
import com.baidu.vrbrowser2d.ui.startad.StartAdActivity;
import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Config sync from the app's start against the server stand-in on this machine. The
 * app's models are process-wide and start once: the extra instrumented package gives this class a
 * process of its own, whose start (in the first test by name) finds the server up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.baidu.vrbrowser.heartbeat.update")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigSyncTest {
    /**
     * A class rule, so one server is up before any test and serves all of them.
     */
    @ClassRule
    public static final StubServerRule server = new StubServerRule();

    /**
     * Up to 300 rounds, each advancing the main looper's clock by 20 ms and sleeping 20 ms, about
     * 6 seconds in all; the final assert fails the test if the condition still does not hold.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Returns the first dialog still showing that contains the view id, or null; dialogs that were
     * dismissed are skipped by the isShowing check.
     */
    private static Dialog dialogWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The prompt counters live in the app's settings, which outlive one test.
     */
    private static void resetUpdatePrompts() {
        // All three go back to their starting values, so a count, time or click left by an earlier
        // test cannot suppress this test's first prompt.
        ConfigManager.getInstance().putInt("AlertUpdateTimes", 0);
        ConfigManager.getInstance().putLong("lastShowTime", 0L);
        ConfigManager.getInstance().putBoolean("AlertUpdateClick", false);
    }

    @Test
    public void newerVersionOnServerShowsUpdateDialogThatDownloadsAndInstalls() throws Exception {
        resetUpdatePrompts();
        Application app = RuntimeEnvironment.getApplication();
        // Starting MainActivity leads to the update check, and the dialog with the OK button shows
        // once the server's answer arrives.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> dialogWith(R.id.update_ok) != null);

        dialogWith(R.id.update_ok).findViewById(R.id.update_ok).performClick();
        final Intent[] install = new Intent[1];
        waitFor(() -> {
            // Drains the started activities and keeps the first ACTION_VIEW intent; other intents
            // are consumed and dropped, so each poll sees only the activities started since the
            // last poll.
            for (Intent next; install[0] == null && (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                install[0] = Intent.ACTION_VIEW.equals(next.getAction()) ? next : null;
            }
            return install[0] != null;
        });
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(new File(install[0].getData().getPath()).exists());
        // The APK must be saved as vrbrowser.apk in the app's APK save directory.
        assertEquals(new File(UtilsConst.apkSaveDir, "vrbrowser.apk"), new File(install[0].getData().getPath()));
    }

    @Test
    public void optionalUpdateShowsOnceADayAtMostThreeTimesWhileForcedAlwaysShows() throws Exception {
        resetUpdatePrompts();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> dialogWith(R.id.update_cancel) != null);
        dialogWith(R.id.update_cancel).findViewById(R.id.update_cancel).performClick();
        final List<Updater.UpdateInfo> infos = new ArrayList<>();
        // Fetches update info separately so that the presenter can be fed it directly, without
        // another start of the activity.
        new Updater().requestUpdate(1000, (res, info) -> infos.add(info));
        waitFor(() -> !infos.isEmpty());

        MainPresenter presenter = new MainPresenter(activity);
        // Starts at 1 for the prompt cancelled above.
        int shown = 1;
        // Each of four rounds repeats the update at once, which must not show, then moves
        // lastShowTime two days back and repeats it; only two more prompts appear, so shown ends
        // at 3 even though four days passed.
        for (int day = 0; day < 4; day++) {
            presenter.onUpdate(Updater.Result.kRequestResultOK, infos.get(0));
            assertNull(dialogWith(R.id.update_cancel));
            ConfigManager.getInstance().putLong("lastShowTime", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
            presenter.onUpdate(Updater.Result.kRequestResultOK, infos.get(0));
            Dialog alert = dialogWith(R.id.update_cancel);
            if (alert != null) {
                shown++;
                alert.findViewById(R.id.update_cancel).performClick();
            }
        }
        assertEquals(3, shown);

        // An update with updateType 2 and an APK URL on the test server; its dialog with the
        // update-now button must show even after the optional limit has been reached.
        Updater.UpdateInfo forced = new Gson().fromJson(
                "{\"updateType\":2,\"apkUrl\":\"" + server.getBaseUrl() + "apk/vrbrowser.apk\"}", Updater.UpdateInfo.class);
        presenter.onUpdate(Updater.Result.kRequestResultOK, forced);
        assertNotNull(dialogWith(R.id.update_now));
    }

    @Test
    public void webEngineFilesFromTheConfigLandInStorage() throws Exception {
        // Waits for both files from the config: the script must be non-empty and the other file
        // must exist.
        waitFor(() -> new File(UtilsConst.jsCloudFile).length() > 0 && new File(UtilsConst.xbaseConfigFilePath).exists());
        assertEquals("(function(){ window.__cloudScript = 1; })();",
                new String(Files.readAllBytes(new File(UtilsConst.jsCloudFile).toPath()), "UTF-8"));
        assertEquals("{}", new String(Files.readAllBytes(new File(UtilsConst.xbaseConfigFilePath).toPath()), "UTF-8"));
    }

    @Test
    public void configVersionIsStoredAndAnAlreadyKnownVersionBringsNoConfig() throws Exception {
        QQGroupCloudHander qqGroup = new QQGroupCloudHander(1009);
        // Waits until the handler created for 1009 returns the value from the server data.
        waitFor(() -> "123456789".equals(qqGroup.getQQGroup()));
        boolean stored = false;
        for (Pair<String, ?> version : HeartbeatService.getInstance().getVersions(1009)) {
            // Among the versions recorded for 1009, the key "1009_qqGroup_ver" must hold 1.
            stored |= version.first.equals("1009_qqGroup_ver") && ((Number) version.second).intValue() == 1;
        }
        assertTrue(stored);

        final List<CCResponse.ActionMapBean> answers = new ArrayList<>();
        // A new registration for the same id gets back an action whose kv config list is empty,
        // since that version is already known.
        HeartbeatService.getInstance().register(1009, (action, errCode) -> answers.add(action), false);
        waitFor(() -> !answers.isEmpty());
        assertTrue(answers.get(0).getActions().get(0).getKv_configs().isEmpty());
    }

    @Test
    public void adConfiguredOnTheServerShowsAtTheNextStartCountsDownAndOpensItsLinkOnTap() throws Exception {
        // Waits until prepareAd reports true; only after that is the ad activity built.
        waitFor(StartAdActivity::prepareAd);
        StartAdActivity untouched = Robolectric.buildActivity(StartAdActivity.class).setup().get();
        // Without a tap, the countdown runs out and the activity finishes itself.
        waitFor(untouched::isFinishing);
        assertEquals("跳过 0", ((TextView) untouched.findViewById(R.id.start_ad_skip)).getText().toString());
        // Finishing without a tap starts the next screen with no navigation URL.
        assertNull(shadowOf(untouched).getNextStartedActivity().getStringExtra("pushNavigationUrl"));

        StartAdActivity ad = Robolectric.buildActivity(StartAdActivity.class).setup().get();
        // A tap on the image opens MainActivity with the ad's link as the pushNavigationUrl extra.
        ad.findViewById(R.id.start_ad_image).performClick();
        Intent main = shadowOf(ad).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("heichaapp://video?id=3", main.getStringExtra("pushNavigationUrl"));
    }

    @Test
    public void channelActionLinkShowsTheConfiguredImageDialog() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("heichaapp://channel_action?id=1"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // The dialog is a fragment added under the tag "imageActionDialog" once the main looper
        // has run.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("imageActionDialog") != null);
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("imageActionDialog");
        assertNotNull(dialog);
    }

    @Test
    public void tappedPushOpensThePageOfItsUri() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sends the receiver the extras a push carries; idle then runs the receiver on the main
        // looper.
        app.sendBroadcast(new Intent(app, BVRPushNotificationBroadcastReceiver.class)
                .putExtra("msgId", "m1").putExtra("uri", "heichaapp://appDetail?id=1")
                .putExtra("content", "new app").putExtra("listTitle", "Apps"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), opened.getComponent().getClassName());
    }
}
