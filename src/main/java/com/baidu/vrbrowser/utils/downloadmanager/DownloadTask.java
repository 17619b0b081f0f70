/*
 * Holds one file download's url, its Netroid controller, a begin flag and the callbacks to notify.
 * The controller is set by DownloadManager.DownloadFile, and status, pause and resume all delegate
 * to it; discard also drops the task from the manager's map.
 */
package com.baidu.vrbrowser.utils.downloadmanager;

import com.vincestyling.netroid.toolbox.FileDownloader;

import java.util.ArrayList;
import java.util.List;

public class DownloadTask {

    public DownloadTask(String url)
    {
        this.url = url;
        callbackList = new ArrayList<DownloadManager.OnFileDownloadCallback<Void>>();
        isDownloadBegin = true;
    }

    public void addCallback(DownloadManager.OnFileDownloadCallback<Void> callback)
    {
        callbackList.add(callback);
    }

    /**
     * Removes every occurrence of callback by identity; stepping i back rechecks the slot the next
     * element shifted into.
     */
    public void removeCallback(DownloadManager.OnFileDownloadCallback<Void> callback)
    {
        for (int i=0;i<callbackList.size();i++)
        {
            if (callbackList.get(i) == callback)
            {
                callbackList.remove(i);
                i--;
            }
        }
    }

    public int getDownloadStatus()
    {
        return controller.getStatus();
    }

    public boolean pause()
    {
        return controller.pause();
    }

    public boolean resume()
    {
        return controller.resume();
    }

    public boolean discard()
    {
        controller.discard();
        DownloadManager.getInstance().removeDownloadTask(url);
        return true;
    }

    String url;
    FileDownloader.DownloadController controller;
    Boolean isDownloadBegin;
    List<DownloadManager.OnFileDownloadCallback<Void>> callbackList;
}
