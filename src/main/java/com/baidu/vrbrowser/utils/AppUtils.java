/*
 * Helpers for installing, launching and checking Android packages through the package manager and
 * activity intents. installApp finds an APK file under the app directory, loosens its permissions,
 * starts the system installer and sets a preference flag. runApp starts a package's launcher
 * activity, and both presence checks map NameNotFoundException to false. None of these methods
 * throw: failures are printed, logged or returned as false.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.baidu.sw.library.dao.SharedPreferencesHelper;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser2d.PresenterManager;
import com.baidu.vrbrowser2d.application.VRApplication;

import java.io.File;
import java.io.IOException;

public class AppUtils {
    /**
     * packageName is used as a file name inside the app directory, not as an installed package id.
     * True only means the installer activity was started, not that the user finished the install.
     */
    public static boolean installApp(String packageName) {
        boolean result = false;

        String apkdir= AppConstants.appDir.getPath();

        File appFile = new File(apkdir, packageName);
        if (!appFile.exists()) {
            LogUtils.e("AppManager", "installApp appFile is not exist!" + packageName);

        }else{
            // Makes the APK world-readable so the installer process can open it. The chmod is
            // waited on, and an IOException is only printed.
            String[] commandApp = {"chmod", "604", apkdir + "/" + packageName};
            ProcessBuilder builderApk = new ProcessBuilder(commandApp);
            try {
                builderApk.start().waitFor();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and still goes on to launch the installer.
                Thread.currentThread().interrupt();
            }

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the activity is started from the application
                // context, not from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(appFile),
                        "application/vnd.android.package-archive");
                VRApplication.getContext().startActivity(intent);
                // Reached only if startActivity returned without throwing.
                SharedPreferencesHelper.getInstance().putBoolean("first_start_after_update",true);
                result = true;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return result;
    }

    public static void runApp(String packageName) {
        try {
            // getLaunchIntentForPackage returns null for a package with no launcher activity; the
            // failing startActivity then lands in the catch and is only printed.
            Intent intent = VRApplication.getContext().getPackageManager().getLaunchIntentForPackage(packageName);
            VRApplication.getContext().startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(String packName) {
        PackageManager pm = PresenterManager.getSingletonApplicationPresenter().getApplicationContext().getPackageManager();
        boolean installed = false;
        try {
            // Only whether the lookup succeeds matters; the returned info is discarded.
            pm.getPackageInfo(packName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Whether the QQ client is installed.
     */
    public static boolean isQQClientAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(UtilsConst.QQCLIENT, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
