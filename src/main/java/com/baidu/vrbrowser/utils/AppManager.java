/*
 * Wraps package-manager tasks: installing an APK from the app's download directory, launching a
 * package, detecting installed packages and probing for a gyroscope. Every method is static and
 * stands alone. Each one uses the application context from AppContextHolder unless a Context is
 * passed in. A successful install request also sets the config flag first_start_after_update.
 */
package com.baidu.vrbrowser.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.utils.constants.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class AppManager {

    /**
     * Returns true only when the APK exists and the installer activity started without throwing; a
     * missing file or a failed start leaves false.
     */
    public static boolean installApp(String apkFileName) {
        boolean result = false;
		String apkSaveDir = AppConstants.appDir.getPath();
		File appFile = new File(apkSaveDir, apkFileName);
		if (!appFile.exists()) {
			Logger.e("AppManager", "installApp appFile is not exist!"
					+ apkFileName);
		} else {
			// Mode 604 lets other users read the file, so the package installer can open an APK
			// kept in app storage. chmod is awaited before the intent fires.
			String[] commandApp = { "chmod", "604", apkSaveDir + "/" + apkFileName };
			ProcessBuilder builderApk = new ProcessBuilder(commandApp);
			Process processApk = null;
			try {
				processApk = builderApk.start();
				processApk.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				// Restores the interrupt status so callers can still see it; the install request
				// still goes ahead.
				Thread.currentThread().interrupt();
			} finally {
				if (processApk != null) {
					// Runs whether chmod finished, failed to start or was interrupted, so the
					// child process handle is always released.
					processApk.destroy();
				}
			}
            try {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setDataAndType(Uri.fromFile(appFile),
                        "application/vnd.android.package-archive");
                AppContextHolder.getContext().startActivity(i);
                // Reached only if startActivity did not throw, so a failed launch leaves the flag
                // unchanged.
                ConfigManager.getInstance().putBoolean("first_start_after_update", true);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }

		}
        return result;
	}

    public static void launchApp(String pname) {
        try {
            // Any exception from the lookup or the start is caught and only printed, so the caller
            // gets no signal that the launch failed.
            Intent LaunchIntent = AppContextHolder.getContext().getPackageManager()
                    .getLaunchIntentForPackage(pname);
            AppContextHolder.getContext().startActivity(LaunchIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAppInstalled(String pname) {
        PackageManager pm = AppContextHolder.getContext().getPackageManager();
        boolean installed = false;
        try {
            // Existence is decided only by whether getPackageInfo throws NameNotFoundException;
            // the returned info is discarded.
            pm.getPackageInfo(pname, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public static boolean isQqInstalled(Context context) {
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // Scans every installed package for an exact package-name match and stops at the first
        // hit; a null list yields false.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    installed = true;
                    break;
                }
            }
        }
        return installed;
    }

    /**
     * True only when a sensor manager is available and it reports a default gyroscope sensor.
     */
    public static boolean hasGyroscope(Context context) {
        // 获得传感器管理器
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {
            // 获得陀螺仪
            Sensor gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            if (gyroscopeSensor != null) {
                // 设备支持
                return true;
            }
        }
        return false;
    }
}
