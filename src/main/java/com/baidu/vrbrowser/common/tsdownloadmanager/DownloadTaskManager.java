/*
 * Passes task commands by id straight to TSDownloadManager (add, pause, resume, remove, count and
 * path building) and fans that manager's events out to every added DownloadTaskListener. The
 * private constructor registers this singleton as TSDownloadManager's only listener hook, so
 * events flow only once the class has been loaded. Event names change on the way: success becomes
 * onDownloadComplete, a progress change becomes onDownloadProgress, a pause becomes
 * onDownloadPaused and addOneDownloadItemInDB becomes addDownloadItem. Begin events are dropped,
 * and onDownloadRemoved is never called from here. The listener list is shared without locking,
 * and each dispatch walks a copy of it.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The running video caches, downloaded by TSDownloadManager (playlist, then its segments, at most
 * 5 at once), with their events handed to the added listeners.
 */
public class DownloadTaskManager implements TSDownloadManager.TSDownLoadListener {
    /**
     * Eager creation runs the constructor once at class load, and that is when the hook into
     * TSDownloadManager is installed.
     */
    private static final DownloadTaskManager instance = new DownloadTaskManager();
    private final List<DownloadTaskListener> listeners = new ArrayList<>();

    public interface DownloadTaskListener {
        void addDownloadItem(VideoDetailBean detailBean, short ftType);

        void onDownloadComplete(VideoDetailBean videoDetailBean);

        void onDownloadError(VideoDetailBean videoDetailBean, String error);

        void onDownloadPaused(VideoDetailBean videoDetailBean);

        void onDownloadProgress(VideoDetailBean videoDetailBean, long size);

        void onDownloadRemoved(VideoDetailBean videoDetailBean);
    }

    public static DownloadTaskManager getInstance() {
        return instance;
    }

    private DownloadTaskManager() {
        TSDownloadManager.getInstance().setTSDownLoadListener(this);
    }

    public void addListener(DownloadTaskListener listener) {
        // Null and already-added listeners are ignored, so adding one twice does not double its
        // events. There is no remove method, so listeners stay for the life of the process.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void addTask(VideoDetailBean detailBean) {
        TSDownloadManager.getInstance().AddDownloadTask(detailBean);
    }

    /**
     * Alias of addTask.
     */
    public void addDownloadTask(VideoDetailBean detailBean) {
        addTask(detailBean);
    }

    /**
     * Ids here are int, while the records in DownloadManager are keyed by long.
     */
    public boolean hasTask(int id) {
        return TSDownloadManager.getInstance().isDownloadTaskExist(id);
    }

    /**
     * Stops a running or waiting cache; the caller stores it as paused.
     */
    public void pauseTask(int id) {
        TSDownloadManager.getInstance().pauseDownload(id);
    }

    public void resumeTask(int id) {
        TSDownloadManager.getInstance().resumeDownload(id);
    }

    public void removeTask(int id) {
        TSDownloadManager.getInstance().removeDownloadTask(id);
    }

    /**
     * Reads TSDownloadManager's own counter and does not derive the number from the listeners or
     * the database.
     */
    public int getDownloadingCount() {
        return TSDownloadManager.getInstance().getmDownloadNumber();
    }

    public void buildDownloadPaths(VideoDetailBean detailBean, StringBuilder saveDir, StringBuilder fullSavePath,
                                   StringBuilder downloadUrl, boolean makeSaveDir) {
        // The StringBuilders and the makeSaveDir flag are handed to GetVideoPath unchanged.
        // resolveSavePath is an alias of this method.
        TSDownloadManager.getInstance().GetVideoPath(detailBean, saveDir, fullSavePath, downloadUrl, makeSaveDir);
    }

    public void resolveSavePath(VideoDetailBean detailBean, StringBuilder saveDir, StringBuilder fullSavePath,
                                StringBuilder downloadUrl, boolean makeSaveDir) {
        buildDownloadPaths(detailBean, saveDir, fullSavePath, downloadUrl, makeSaveDir);
    }

    @Override
    public void onDownloadSuccess(VideoDetailBean videoDetailBean) {
        // Iterating over a copy lets a listener call addListener during dispatch without a
        // ConcurrentModificationException. A listener added that way gets the next event, not this
        // one.
        for (DownloadTaskListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadComplete(videoDetailBean);
        }
    }

    @Override
    public void onDownloadProgressChange(VideoDetailBean videoDetailBean, long downloadedSize) {
        for (DownloadTaskListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadProgress(videoDetailBean, downloadedSize);
        }
    }

    @Override
    public void onDownloadBegin(VideoDetailBean videoDetailBean) {
    }

    @Override
    public void onDownloadError(VideoDetailBean videoDetailBean, String errMsg) {
        for (DownloadTaskListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadError(videoDetailBean, errMsg);
        }
    }

    @Override
    public void onDownloadPause(VideoDetailBean videoDetailBean) {
        for (DownloadTaskListener listener : new ArrayList<>(listeners)) {
            listener.onDownloadPaused(videoDetailBean);
        }
    }

    @Override
    public void addOneDownloadItemInDB(VideoDetailBean videoDetailBean, short ft) {
        // The format ft is passed through unchanged, under the name addDownloadItem.
        for (DownloadTaskListener listener : new ArrayList<>(listeners)) {
            listener.addDownloadItem(videoDetailBean, ft);
        }
    }
}
