package com.baidu.vrbrowser.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.baidu.vrbrowser.utils.hlsserver.HLSLocalServer;

import java.io.File;
import java.io.IOException;

/**
 * Where cached videos are saved: the phone's internal storage or the app's movie folder on the
 * SD card, as the user chose (the "LastStorage" setting; phone storage until a choice is saved).
 * The first getSaveDir also starts the local HLS server that plays cached videos; setHLSPath
 * points it at the storage a video was saved on.
 */
public class StorageHelper {
    private static final String TAG = "StorageHelper";

    /**
     * The SD card video folder; null until getSaveDir found one.
     */
    public static File videoSaveDirSD = null;
    private static File videoSaveDirPhone = null;
    private static boolean makeSDDirSuccess = false;

    private static HLSLocalServer hlsLocalServer = null;
    private static File hlsRoot = null;

    /**
     * Makes the save folders when missing and returns the chosen one; the phone folder when the SD
     * folder can't be had.
     */
    public static synchronized File getSaveDir() {
        Context context = AppContextHolder.getContext();
        if (videoSaveDirPhone == null) {
            videoSaveDirPhone = new File(context.getFilesDir(), "video");
        }
        if (!videoSaveDirPhone.exists() && !videoSaveDirPhone.mkdirs()) {
            Logger.e(TAG, "mkdirs fail: " + videoSaveDirPhone.getPath());
        }

        File sdDir = context.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        makeSDDirSuccess = sdDir != null && (sdDir.exists() || sdDir.mkdirs());
        videoSaveDirSD = makeSDDirSuccess ? sdDir : null;

        File saveDir = getDir(getPhoneStorage());
        if (hlsLocalServer == null) {
            startHLSServer(saveDir);
        }
        return saveDir;
    }

    private static File getDir(boolean phoneStorage) {
        return (phoneStorage || videoSaveDirSD == null) ? videoSaveDirPhone : videoSaveDirSD;
    }

    public static boolean getMakeSDDirSuccess() {
        return makeSDDirSuccess;
    }

    public static boolean getPhoneStorage() {
        String storage = ConfigManager.getInstance().getString(ApplicationUtils.lastStorageKey);
        return !ApplicationUtils.externalStorageLabel.equals(storage);
    }

    public static void setPhoneStorage(boolean phoneStorage) {
        ConfigManager.getInstance().putString(ApplicationUtils.lastStorageKey,
                phoneStorage ? ApplicationUtils.localStorageLabel : ApplicationUtils.externalStorageLabel);
    }

    /**
     * Serves the folder of the storage a cached video was saved on; the server is restarted when
     * the folder changes.
     */
    public static synchronized void setHLSPath(boolean phoneStorage) {
        if (videoSaveDirPhone == null) {
            getSaveDir();
        }
        File root = getDir(phoneStorage);
        if (!root.equals(hlsRoot)) {
            if (hlsLocalServer != null) {
                hlsLocalServer.stop();
            }
            startHLSServer(root);
        }
    }

    private static void startHLSServer(File root) {
        hlsRoot = root;
        hlsLocalServer = new HLSLocalServer(root.getAbsolutePath(), UtilsConst.hlsLocalPort);
        try {
            hlsLocalServer.start();
        } catch (IOException e) {
            // Another process of the app may already serve the port.
            Logger.e(TAG, "HLSLocalServer start fail: " + e.getMessage());
        }
    }

    /**
     * Free bytes of the internal data storage.
     */
    public static long getAvailableInternalMemorySize() {
        return getAvailableSize(Environment.getDataDirectory());
    }

    /**
     * Free bytes of the SD card storage when removable is true, else of the internal storage;
     * -1 when there is no SD card folder.
     */
    public static long getAvailableStorageMemorySize(boolean removable) {
        if (!removable) {
            return getAvailableInternalMemorySize();
        }
        return videoSaveDirSD == null ? -1 : getAvailableSize(videoSaveDirSD);
    }

    private static long getAvailableSize(File path) {
        StatFs stat = new StatFs(path.getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * The device's total RAM in bytes.
     */
    public static long getTotalMemorySize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }
}
