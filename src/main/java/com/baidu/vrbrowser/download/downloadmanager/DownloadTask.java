/*
 * Holds the state of one file download: its url, the callbacks to notify, the downloader's
 * controller and the last reported sizes. DownloadManager sets the controller right after creating
 * the task and updates the sizes and the begin flag from its listener. The status, pause, resume
 * and discard calls all depend on that controller.
 */
package com.baidu.vrbrowser.download.downloadmanager;

import com.baidu.vrbrowser.download.downloadmanager.DownloadManager.OnFileDownloadCallback;
import com.vincestyling.netroid.toolbox.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {

    String url;
    List<OnFileDownloadCallback<Void>> callbackList;
    FileDownloader.DownloadController controller;
    /**
     * Starts true and is set again on waiting or pause, so that begin is reported once per start.
     */
    Boolean isDownloadBegin;
    long downloadedSize = 0;
    long fileSize = 0;

    public DownloadTask(String url){
        this.url = url;
        callbackList = new ArrayList<OnFileDownloadCallback<Void>>();
        isDownloadBegin = true;
    }

    public void addCallback(OnFileDownloadCallback<Void> callback){
        // Skips duplicates by equals, so one callback is never added twice.
        if (!callbackList.contains(callback)) {
            callbackList.add(callback);
        }
    }

    public void removeCallback(OnFileDownloadCallback<Void> callback){
        callbackList.remove(callback);
    }

    public int getDownloadStatus(){
        return controller.getStatus();
    }

    public boolean pause(){
        return controller.pause();
    }

    public boolean resume(){
        return controller.resume();
    }

    /**
     * Removes the url's map entry even if it now holds a newer task. Always returns true.
     */
    public boolean discard(){
        controller.discard();
        DownloadManager.getInstance().removeDownloadTask(url);
        return true;
    }
}
