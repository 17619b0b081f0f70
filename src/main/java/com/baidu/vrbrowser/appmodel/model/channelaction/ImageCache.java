/*
 * Keeps channel-action images on disk and tracks them as url, file path and timestamp records,
 * stored as URL-encoded Gson JSON in channelActionDataList.json. init sets the paths and loads the
 * records on a file-read pool thread, which drops expired entries and saves again if any were
 * removed. cacheImage either reports a file that already exists or downloads it through
 * ImageLoader, then refreshes or adds the record and schedules a save on a file-write thread.
 * Loading, saving and updateRecord all hold lock, and the dirty flag tells saveRecords whether
 * there is anything to write.
 */
package com.baidu.vrbrowser.appmodel.model.channelaction;

import android.os.AsyncTask;

import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.utils.UrlEncoder;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.utils.constants.AppConstants;
import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageCache extends ChannelActionCache {

    /**
     * Guards records and dirty against the pool threads and the download callbacks.
     */
    private final Object lock = new Object();
    /**
     * Replaced as a whole by loadRecords, so code outside the lock must not keep a reference to
     * the old list.
     */
    private List<ImageCacheRecord> records = new ArrayList<>();

    @Override
    public void init() {
        // cacheDir, dirty and dataFilePath are inherited from ChannelActionCache.
        cacheDir = AppConstants.channelActionDir;
        dirty = false;
        File dataFile = new File(cacheDir, "channelActionDataList.json");
        dataFilePath = dataFile.getPath();
        // Loading is asynchronous, so init returns before the records are read, and an early
        // cacheImage call may see an empty list.
        loadRecords();
    }

    @Override
    public void unInit() {

    }

    private void loadRecords() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // Creates the cache directory if it is missing; when it cannot be created,
                        // loading stops with no records.
                        if (!AppConstants.channelActionDir.exists() &&
                                !AppConstants.channelActionDir.mkdirs()) {
                            return;
                        }
                        if (!fileExists(dataFilePath)) {
                            return;
                        }
                        prepareFiles();
                        String data = readFile(dataFilePath);
                        if (data.isEmpty()) {
                            return;
                        }
                        // The file holds URL-encoded JSON; text that is empty before or after
                        // decoding means there is nothing to load.
                        data = UrlEncoder.decode(data);
                        if (data.isEmpty()) {
                            return;
                        }

                        Gson gson = new Gson();
                        // A null result from Gson is replaced by an empty list below, so later
                        // updates can still add records to it.
                        records = gson.fromJson(data, new TypeToken<List<ImageCacheRecord>>() {}.getType());
                        if (records == null) {
                            records = new ArrayList<ImageCacheRecord>();
                        } else {
                            // The file is written back only when removeExpired actually dropped
                            // something.
                            dirty = removeExpired();
                            if (dirty) {
                                saveRecords();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any read or parse failure deletes the data file, so the next load starts
                        // with no record file.
                        deleteFile(dataFilePath);
                    }
                }
            }
        });

    }

    private void saveRecords() {
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileWrite, new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {
                    try {
                        // dirty is cleared before writing. When several saves are queued, the
                        // first one writes and the rest return, unless another update has set
                        // dirty again in between.
                        if (records == null || !dirty) {
                            return;
                        }
                        dirty = false;
                        Gson gson = new Gson();
                        String data = gson.toJson(records);
                        if (data.isEmpty()) {
                            return;
                        }
                        data = UrlEncoder.encode(data);
                        if (data.isEmpty()) {
                            return;
                        }
                        // The old file is deleted before the new text is written to the same path.
                        deleteFile(dataFilePath);
                        writeFile(dataFilePath, data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private boolean removeExpired() {
        boolean bChanged = false;
        if (records == null) {
            return bChanged;
        }
        // Walks backwards so that remove(i) shifts only entries that have already been visited.
        // Each expired record is removed, and its file is deleted when it still exists.
        for (int i = records.size() - 1; i >= 0; --i) {
            ImageCacheRecord record = records.get(i);
            if (record == null) {
                continue;
            }
            if (record.isExpired()) {
                if (!fileExists(record.filePath)) {
                    records.remove(i);
                    bChanged = true;
                    Logger.e(ChannelActionManager.TAG, String.format("fiterData, file is not exist:filePath=%s", record.filePath));
                } else if (record.isExpired()) {
                    deleteFile(record.filePath);
                    records.remove(i);
                    bChanged = true;
                    Logger.e(ChannelActionManager.TAG, String.format("fiterData, file is expired:filePath=%s", record.filePath));
                }
            }
        }
        return bChanged;
    }

    public void cacheImage(final String url, final PanoramaLoadCallback listener) {

        // Missing or empty file names and paths are reported through onError, and nothing is
        // downloaded.
        final String fileName = buildFileName(url);
        if (fileName == null || fileName.isEmpty()) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        final String filePath = buildFilePath(fileName);
        if (filePath == null || filePath.isEmpty()) {
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        // A hit needs a record whose file still exists; its timestamp is then refreshed, which
        // restarts its expiry. When listener is null this branch is skipped and the image is
        // downloaded again.
        if(isCached(url) && listener != null) {
            Logger.d(ChannelActionManager.TAG, String.format("getImagePath, already existed, url=%s,filePath=%s", url, filePath));
            listener.onSuccess(filePath);
            updateRecord(url, filePath);
            return;
        }
        // On failure the download is cancelled, and the partial file at filePath plus ".tmp" is
        // deleted on AsyncTask's shared executor.
        DownloadTask downloadTask = ImageLoader.getInstance().download(filePath, url, new ImageLoader.DownloadCallback<Void>() {
            @Override
            public void onSuccess(Void response) {
                Logger.d(ChannelActionManager.TAG, String.format("getImagePath,download success,url=%s,filePath=%s", url, filePath));
                if (listener != null) {
                    listener.onSuccess(filePath);
                }
                updateRecord(url, filePath);
            }

            @Override
            public void onError(String error) {
                Logger.d(ChannelActionManager.TAG, String.format("getImagePath,download error, error=%s,url=%s,filePath=%s", error, url, filePath));
                if (listener != null) {
                    listener.onError();
                }
                ImageLoader.getInstance().cancel(url);
                AsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            deleteFile(filePath + ".tmp");
                        }
                });
            }
        });
        // Registers the task with ImageLoader under its url.
        ImageLoader.getInstance().addTask(url, downloadTask);
    }

    /**
     * Returns the first non-null record whose url equals the argument, or null. It takes no lock
     * itself; updateRecord calls it while holding lock.
     */
    private ImageCacheRecord findRecord(String url) {

        if (records == null) {
            return null;
        }

        ImageCacheRecord result = null;
        for (int i = 0; i < records.size(); ++i) {
            ImageCacheRecord record = records.get(i);
            if (record == null) {
                continue;
            }
            if (record.url == null || !record.url.equals(url)) {
                continue;
            }
            result = record;
            break;
        }
        return result;
    }

    /**
     * False when no record exists or when the recorded file is gone from disk.
     */
    private boolean isCached(String url) {
        boolean cached = false;
        ImageCacheRecord record = findRecord(url);
        if (record != null) {
            if (fileExists(record.filePath))
                cached = true;
            else cached = false;
        }
        return cached;
    }

    /**
     * Refreshes the existing record for the url or appends a new one, marks the records dirty and
     * queues a save.
     */
    private void updateRecord(String url, String filePath) {
        synchronized (lock) {
            ImageCacheRecord record = findRecord(url);
            if (record != null) {
                record.filePath = filePath;
                record.timestamp = System.currentTimeMillis();
            } else {
                record = new ImageCacheRecord();
                record.url = url;
                record.filePath = filePath;
                record.timestamp = System.currentTimeMillis();
                records.add(record);
            }
            dirty = true;
            saveRecords();
        }
    }

    public static class ImageCacheRecord {
        public String url;
        public String filePath;
        public long timestamp;

        public boolean isExpired(){
            // 259,200,000 ms is 72 hours, so a record stamped 73 hours ago is expired and one
            // stamped 71 hours ago is not.
            if (System.currentTimeMillis() - timestamp > 259200000L)
                return true;
            else return false;
        }
    }

}
