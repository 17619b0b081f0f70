/*
 * Runs downloads against the stub server rule and checks the statuses that AppDownloadManager's
 * tasks move through. The cases are pause and resume, server failure, and install or uninstall as
 * seen by Robolectric's package manager. Each test uses its own app id, so package names and
 * download paths on the shared manager don't collide.
 */
package com.baidu.vrbrowser.appmodel.model.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.baidu.vrbrowser.common.bean.AppDetailBean;
import com.baidu.vrbrowser.common.bean.AppDetailBean.AppStatus;
import com.baidu.vrbrowser2d.AppLauncher;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import local.server.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppDownloadRulesTest {
    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Builds the bean from JSON through Gson, setting only id, package name and a download URL on
     * local port 8380.
     */
    static AppDetailBean app(int id, String path) {
        return new Gson().fromJson("{\"id\":" + id + ",\"pkgName\":\"org.example.app" + id
                + "\",\"downloadUrl\":\"http://127.0.0.1:8380/" + path + "\"}", AppDetailBean.class);
    }

    static void waitFor(AppDetailBean bean, AppStatus status) throws Exception {
        // Used instead of asserting straight after a call, because the status is reached later.
        AppLauncher.waitFor(() -> bean.getAppStatus() == status);
    }

    @Test
    public void pausedDownloadResumesToTheEnd() throws Exception {
        final AppDetailBean bean = app(41, "apk/a.apk");
        AppDownloadTask task = AppDownloadManager.getInstance().addTask(bean);
        final List<AppStatus> seen = new ArrayList<>();
        task.addObserver(new AppDownloadTask.AppDownloadTaskObserver() {
            @Override
            public void onChanged(AppDetailBean changed) {
                seen.add(changed.getAppStatus());
            }
        });

        task.startDownload();
        // Stopping right after starting must succeed, and the pause leaves no file at the APK
        // path.
        assertTrue(task.stopDownload());
        waitFor(bean, AppStatus.kSPause);
        File apk = new File(AppDownloadTask.getApkSavePath(bean));
        assertFalse(apk.exists());

        // Starting again runs to completion. The observer must have seen kSDownloading on the way,
        // and the byte count must match the saved file.
        task.startDownload();
        waitFor(bean, AppStatus.kSDownloadComplete);
        assertTrue(apk.exists());
        assertTrue(seen.toString(), seen.contains(AppStatus.kSDownloading));
        assertEquals(apk.length(), bean.getDownloadedSize());
    }

    @Test
    public void serverErrorFailsTheDownload() throws Exception {
        // A path that the server answers with an error ends in kSError without a file at the save
        // path.
        AppDetailBean bean = app(42, "missing.apk");
        AppDownloadManager.getInstance().addTask(bean).startDownload();
        waitFor(bean, AppStatus.kSError);
        assertFalse(new File(AppDownloadTask.getApkSavePath(bean)).exists());
    }

    @Test
    public void statusFollowsInstallAndUninstall() throws Exception {
        AppDetailBean bean = app(43, "apk/c.apk");
        // The cast gives access to onAppInstalled and onAppUnInstalled.
        AppDownloadManager manager = (AppDownloadManager) AppDownloadManager.getInstance();
        manager.addTask(bean).startDownload();
        waitFor(bean, AppStatus.kSDownloadComplete);

        PackageInfo info = new PackageInfo();
        info.packageName = bean.getPkgName();
        // The shadow package manager is updated before each notice, so it agrees with what the
        // manager is told.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        manager.onAppInstalled(bean.getPkgName());
        assertEquals(AppStatus.kSInstalled, bean.getAppStatus());

        // Uninstalled with the APK still saved: ready to install again.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(bean.getPkgName());
        manager.onAppUnInstalled(bean.getPkgName());
        assertEquals(AppStatus.kSDownloadComplete, bean.getAppStatus());

        // A record that says installed, for an app that is gone and has no APK, starts over.
        AppDetailBean gone = app(44, "apk/d.apk");
        gone.setAppStatus(AppStatus.kSInstalled);
        // This bean was never downloaded, so no APK exists at its save path, and its package was
        // never installed.
        AppDownloadManager.detectInstallStatus(gone);
        assertEquals(AppStatus.kSDefault, gone.getAppStatus());
    }
}
