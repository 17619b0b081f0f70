/*
 * Measures and deletes the app's on-disk data. init() fills two lists: allDirs holds the internal
 * cache, files, databases and shared prefs, the external cache when storage is mounted, and
 * several app directories; cacheDirs holds only the common and panorama directories. The size
 * methods sum recursive file lengths over one list and render the total with formatSize. The clear
 * methods run on AsyncTask's thread pool, measure each directory before deleting its children, and
 * report the measured total to a listener. Until init() runs both lists are empty, so every size
 * and cleared total is zero.
 */
package com.baidu.vrbrowser.common.cache;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.baidu.sw.library.base.AppContextHolder;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.ApplicationUtils;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser.utils.constants.PrefKeys;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 缓存管理
 */
public class CacheManagerImpl implements CacheManager {
    private Context context;
    /**
     * Narrow set emptied by clearCacheAsync; commonDir appears here and in allDirs.
     */
    private List<File> cacheDirs = new ArrayList<>();
    /**
     * Full set emptied by clearAllCacheAsync and clearCacheWithChannel; null entries are skipped
     * by every loop.
     */
    private List<File> allDirs = new ArrayList<>();

    /**
     * 初始化缓存管理器
     */
    @Override
    public void init() {
        this.context = AppContextHolder.getContext();
        // The databases and shared_prefs paths are built by hand from the package name, because
        // the context calls used above cover only cache and files.
        String filesDir = "/data/data/" + context.getPackageName();
        allDirs.add(context.getCacheDir()); // /data/data/<包名>/cache
        allDirs.add(context.getFilesDir()); // /data/data/<包名>/files
        allDirs.add(new File(filesDir + "/databases")); // /data/data/<包名>/databases
        allDirs.add(new File(filesDir + "/shared_prefs"));
        // The external cache directory is listed only when external storage reports MEDIA_MOUNTED.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            allDirs.add(context.getExternalCacheDir()); // /sdcard/Android/data/<包名>/cache
        }
        allDirs.add(AppConstants.opResDir);    // opt
        allDirs.add(AppConstants.bookmarkDir);    // bookmarks
        allDirs.add(AppConstants.commonDir);    // common
        if (StorageHelper.videoSaveDirSD != null) {
            allDirs.add(StorageHelper.videoSaveDirSD);  // videos
        }

        cacheDirs.add(AppConstants.commonDir);    // common
        cacheDirs.add(AppConstants.panoramaDir);    // panorama
    }

    @Override
    public void unInit() {

    }

    /**
     * 计算缓存的大小
     */
    @Override
    public String getCacheSize() {
        // Runs the full recursive walk on the caller's thread; getDataSizeTextAsync is the
        // background variant for the larger list.
        long cacheSize = 0;
        for (File cacheDir : cacheDirs) {
            if (cacheDir != null) {
                cacheSize += getFileSize(cacheDir);
            }
        }
        return formatSize(cacheSize);
    }

    @Override
    public String getDataSize() {
        long size = 0;
        for (File dir : allDirs) {
            if (dir != null) {
                size += getFileSize(dir);
            }
        }
        return formatSize(size);
    }

    @Override
    public void getDataSizeTextAsync(SizeTextListener listener) {
        // AsyncTask.execute uses the shared background pool, so the listener is called on a worker
        // thread, not the main thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSizeText(getDataSize());
                }
            }
        });
    }

    @Override
    public void clearAllCacheAsync(SizeListener listener) {
        final SizeListener cacheSizeListener = listener;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // The reported size is what was measured before deletion.
                long size = clearAllDirs();
                if (cacheSizeListener != null) {
                    cacheSizeListener.onSize(size, formatSize(size));
                }
            }
        });
    }

    /**
     * 清除缓存
     */
    @Override
    public void clearCacheAsync(SizeListener listener) {
        final SizeListener cacheSizeListener = listener;
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // An exception escaping the loop skips the listener, so the caller gets no
                // callback at all.
                try {
                    long totalSize = 0;
                    for (File cacheDir : cacheDirs) {
                        if (cacheDir != null) {
                            totalSize += deleteAndMeasure(cacheDir);
                        }
                    }
                    if (cacheSizeListener != null) {
                        cacheSizeListener.onSize(totalSize, formatSize(totalSize));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void clearCacheWithChannel(final int newChannelId, final CleanListener listener) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // clearAllDirs resets ConfigManager, so the three values written below are stored
                // fresh after the wipe. Writing them first would lose them.
                long totalSize = clearAllDirs();

                ConfigManager.getInstance().putInt("LastOpenVersionCode", ApplicationUtils.getVersionCode(AppContextHolder.getContext()));

                // 设置开发者工具已读
                ConfigManager.getInstance().putBoolean(PrefKeys.developmentTool, true);

                // 设置渠道号
                ConfigManager.getInstance().putInt("supply_id", newChannelId);



                if (listener != null) {
                    listener.onCleaned(totalSize, formatSize(totalSize));
                }
            }
        });
    }

    private long clearAllDirs() {
        long totalSize = 0;
        try {
            for (File dir : allDirs) {
                if (dir != null) {
                    totalSize += deleteAndMeasure(dir);
                }
            }

            // Inside the try after the loop, so the reset is skipped if any directory throws
            // during clearing.
            ConfigManager.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    private long deleteAndMeasure(File cacheDir) {
        // Measured first, because once the children are deleted there is nothing left to count.
        long size = getFileSize(cacheDir);
        FileHelper.deleteChildren(cacheDir);
        return size;
    }

    /**
     * 调整缓存大小字符串格式
     */
    private static String formatSize(double size) {
        String result;

        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            result = size + "Byte";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                BigDecimal bg = new BigDecimal(Double.toString(kiloByte));
                result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal bg = new BigDecimal(Double.toString(megaByte));
                    result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "MB";
                } else {
                    double teraByte = gigaByte / 1024;
                    if (teraByte < 1) {
                        BigDecimal bg = new BigDecimal(Double.toString(gigaByte));
                        result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "GB";
                    } else {
                        // Unlike the smaller units, the TB branch builds the BigDecimal straight
                        // from the double rather than from Double.toString.
                        BigDecimal bg = new BigDecimal(teraByte);
                        result = bg.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "TB";
                    }
                }
            }
        }
        return result;
    }

    /**
     * 递归计算文件大小
     */
    private static long getFileSize(File dir) {
        long size = 0;
        try {
            if (dir != null) {
                // listFiles() returns null for a missing path or a plain file. Reading length then
                // throws, the exception is caught, and such a path counts as 0 bytes.
                File flist[] = dir.listFiles();
                for (int i = 0; i < flist.length; i++) {
                    if (flist[i].isDirectory()) {
                        size = size + getFileSize(flist[i]);
                    } else {
                        size = size + flist[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }
}
