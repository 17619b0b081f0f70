/*
 * Holds one file download's state: the Netroid controller, the URL, the latest sizes, the
 * callbacks and the flag DownloadManager's listener uses to fire onDownloadBegin once per start.
 * Status, pause, resume and discard all go through controller, which only
 * DownloadManager.downloadFile sets.
 */
package com.baidu.vrbrowser2d.utils.downloadmanager;

import com.vincestyling.netroid.toolbox.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {
    FileDownloader.DownloadController controller;
    String url;
    long fileSize;
    long downloadedSize = 0;
    List<DownloadManager.OnFileDownloadCallback<Void> > callbackList;
    Boolean isDownloadBegin;

    public DownloadTask(String url) {
        this.url = url;
        fileSize = 0;
        callbackList = new ArrayList<DownloadManager.OnFileDownloadCallback<Void> >();
        isDownloadBegin = true;
    }

    /**
     * A callback already in the list, by equals, is not added twice.
     */
    public void addCallback(DownloadManager.OnFileDownloadCallback<Void> callback) {
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(DownloadManager.OnFileDownloadCallback<Void> callback) {
        callbackList.remove(callback);
    }

    public int getDownloadStatus() {
        return controller.getStatus();
    }

    public boolean pause() {
        return controller.pause();
    }

    public boolean resume() {
        return controller.resume();
    }

    /**
     * Always returns true, and removes this url from the manager map whichever task that entry
     * holds.
     */
    public boolean discard() {
        controller.discard();
        DownloadManager.getInstance().removeDownloadTask(url);
        return true;
    }
}
