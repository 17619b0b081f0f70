/*
 * Drives the app store and games tabs against a local stub server. Each test builds a main screen,
 * switches to its third tab, waits for the server-fed list, and then clicks through to the screens
 * and intents that follow. The first test follows one app along this path: the recommend list, its
 * detail page, a download watched by an observer, the install intent, the downloaded list, a faked
 * package-added broadcast, and finally launching the app. setUp gives every test reported disk
 * space and a connected Wi-Fi network before any screen is built. page() lets both tests find a
 * tab's page view by fragment type.
 */
package com.baidu.vrbrowser2d.ui.app;

import static com.baidu.vrbrowser2d.AppLauncher.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;

import com.baidu.vrbrowser.appmodel.model.app.AppDownloadManager;
import com.baidu.vrbrowser.appmodel.model.app.AppDownloadTask;
import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.AppLauncher;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.MainActivity;
import com.baidu.vrbrowser2d.ui.game.GameFragment;
import com.baidu.vrbrowser2d.ui.videodetail.VideoDetailActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import local.server.StubServerRule;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class AppStoreJobTest {
    /**
     * A per-test JUnit rule; the lists these tests wait on load from it, and the tests expect
     * exactly 3 recommended apps and 1 game from it.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Registers block counts for the data directory (1000 total, 1000 free, 1000 available)
        // with ShadowStatFs, so free-space checks on that directory see space available.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        // Reports an active, connected Wi-Fi network, so the download in the first test runs under
        // the Wi-Fi-only setting that the test later leaves by switching to mobile data.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void listsAnAppThenDownloadsInstallsAndRunsIt() throws Exception {
        // On a later run the splash opens this main screen, whose third tab is the app store.
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // tab_2 is the third tab; running the looper for a second lets the tab switch and its
        // fragments settle before page() looks them up.
        main.findViewById(R.id.tab_2).performClick();
        AppLauncher.runLooper(Duration.ofSeconds(1));
        final RecyclerView list = (RecyclerView) page(main, RecommendFragment.class).findViewById(R.id.swipe_target);
        // Polls until the adapter holds three rows, which means the server response has been
        // bound; asserting at once could see an empty list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == 3;
            }
        });
        assertTrue(AppLauncher.visibleTexts(list).contains("Space Shooter VR"));

        // The row click only records the intent under Robolectric, so the test builds
        // AppDetailActivity itself from that same intent, keeping its appId extra.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(AppDetailActivity.class, opened).setup().get();
        final Button open = (Button) detail.findViewById(R.id.open_btn);
        // The detail page counts as loaded once the app's name appears anywhere in the view tree
        // holding the open button.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppLauncher.visibleTexts(open.getRootView()).contains("Space Shooter VR");
            }
        });

        // R.id.click starts the download; the task is looked up right after by the appId the
        // detail intent carried (0 if the extra is absent).
        detail.findViewById(R.id.click).performClick();
        final List<Long> progress = new ArrayList<>();
        AppDownloadTask task = AppDownloadManager.getInstance().getTask(opened.getIntExtra("appId", 0));
        task.addObserver(new AppDownloadTask.AppDownloadTaskObserver() {
            @Override
            public void onChanged(AppDetailBean bean) {
                // Only sizes reported while the status is kSDownloading are kept, so the last
                // entry is the last progress value seen before the status moved on.
                if (bean.getAppStatus() == AppDetailBean.AppStatus.kSDownloading) {
                    progress.add(bean.getDownloadedSize());
                }
            }
        });
        // The button showing the install text marks the end of the download; the last downloading
        // size recorded must then be 22.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return open.isShown() && open.getText().toString().equals(app.getString(R.string.install_apk));
            }
        });
        assertEquals(22L, (long) progress.get(progress.size() - 1));

        // A second click on the same control now installs: the next started intent must be a VIEW
        // of the package-archive MIME type.
        detail.findViewById(R.id.click).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Its data path must equal getApkSavePath for this task's app info, so installing points
        // at the path the task saves to.
        assertEquals(AppDownloadTask.getApkSavePath(task.getAppDetailInfo()), install.getData().getPath());

        // The downloaded page is found in the same main screen and must list the app after the
        // download.
        final RecyclerView downloaded = (RecyclerView) page(main, DownloadFragment.class).findViewById(R.id.recycler_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppLauncher.visibleTexts(downloaded).contains("Space Shooter VR");
            }
        });

        // Fakes the install in the shadow package manager: the package itself plus an activity
        // that a MAIN/LAUNCHER intent limited to that package resolves to, which is the class the
        // final launch must start.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "org.example.spaceshooter";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed.packageName;
        launcher.activityInfo.name = "org.example.spaceshooter.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), launcher);
        // The system hands the broadcast to the receivers whose manifest filters match it.
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:org.example.spaceshooter"));
        // Every receiver the package manager matches to PACKAGE_ADDED with this package URI is
        // created by reflection and called directly; newInstance throws if a receiver class has no
        // accessible no-argument constructor.
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, added);
        }
        // Back in the recommend list, the first row's button must change to the run text once the
        // receivers have seen the package as installed.
        final Button rowButton = (Button) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.open_btn);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return rowButton.isShown() && rowButton.getText().toString().equals(app.getString(R.string.run_apk));
            }
        });

        // Wi-Fi-only (on by default) holds back downloads on mobile data, not running an app.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ((View) rowButton.getParent()).performClick();
        // Clicking the row, the button's parent, on mobile data must still start the launcher
        // activity registered above.
        assertEquals(launcher.activityInfo.name, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gamesTabListsTheServersGames() throws Exception {
        // The welcome pager of a first run opens this main screen, whose third tab lists games.
        Activity main = Robolectric.buildActivity(com.baidu.vrbrowser2d.ui.main.MainActivity.class,
                new Intent(app, com.baidu.vrbrowser2d.ui.main.MainActivity.class)).setup().get();
        // The same tab index on ui.main.MainActivity is the games page.
        main.findViewById(R.id.tab_2).performClick();
        AppLauncher.runLooper(Duration.ofSeconds(1));
        final GridView grid = (GridView) page(main, GameFragment.class).findViewById(R.id.swipe_target);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 1;
            }
        });
        // The grid's items are VideoDetailBean objects, and the single one served must carry this
        // name.
        assertEquals("Racing Game Trailer", ((VideoDetailBean) grid.getAdapter().getItem(0)).getName());

        // performItemClick with a null view and id 0 runs the grid's item click handling for
        // position 0, which must open VideoDetailActivity with videoId 8.
        grid.performItemClick(null, 0, 0);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(8, opened.getIntExtra("videoId", 0));
    }

    /**
     * Returns the view of the first fragment of the given type, checking each top-level fragment's
     * child fragments before the fragment itself. Returns null when nothing matches, in which case
     * callers calling findViewById on the result fail with a NullPointerException.
     */
    static View page(Activity main, Class<?> type) {
        for (Fragment tab : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            // Copied so the tab can be appended without changing the list the child fragment
            // manager returned.
            List<Fragment> pages = new ArrayList<>(tab.getChildFragmentManager().getFragments());
            pages.add(tab);
            for (Fragment page : pages) {
                if (type.isInstance(page)) {
                    return page.getView();
                }
            }
        }
        return null;
    }
}
