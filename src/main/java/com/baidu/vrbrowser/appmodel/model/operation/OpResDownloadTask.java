/*
 * Holds the state of one operation's resource download: save directory, URL prefix, current
 * DownloadTask and status. For playlists it also holds the track list and a count of finished
 * segments. The count doubles as the index of the current segment, so getDownloadUri and
 * getFullSavePath both describe the segment at that index, and increaseDownloadCompleteUriCount
 * moves both on. setTrackData must run before any segment method, since they all read the list.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import com.baidu.vrbrowser.common.bean.OperationInfoBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.iheartradio.m3u8.data.TrackData;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class OpResDownloadTask {

    public static final short TASK_STATUS_READY = 0;
    public static final short TASK_STATUS_DOWNLOADING = 1;
    public static final short TASK_STATUS_STOPED = 3;
    public static final short TASK_STATUS_WAITING = 4;

    /**
     * Public flag written only by the manager's segment code.
     */
    public boolean fileSizeSaved = false;

    private String rootSaveDir;

    private List<TrackData> downloadUriList;

    private String downloadUrlPrefix;

    private DownloadTask downloadTask;

    /**
     * Also the index of the segment being fetched.
     */
    private int downloadCompleteUriCount = 0;

    private OperationInfoBean operationInfoBean;

    private short taskStatus = TASK_STATUS_READY;

    public OpResDownloadTask(String rootSaveDir, String downloadUrlPrefix, OperationInfoBean operationInfoBean) {
        this.rootSaveDir = rootSaveDir;
        this.downloadUrlPrefix = downloadUrlPrefix;
        this.operationInfoBean = operationInfoBean;
    }

    public short getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(short taskStauts) {
        this.taskStatus = taskStauts;
    }

    /**
     * E.g. with 3 tracks it returns true for counts 0, 1 and 2 and false at 3.
     */
    public boolean isMoreUriToDownload() {
        return (downloadCompleteUriCount != downloadUriList.size());
    }

    public void increaseDownloadCompleteUriCount() {
        downloadCompleteUriCount++;
    }

    public int getDownloadCompleteUriCount() {
        return downloadCompleteUriCount;
    }

    public void setTrackData(List<TrackData> ul) {
        downloadUriList = ul;
    }

    public void setDownloadTask(DownloadTask task) {
        this.downloadTask = task;
        taskStatus = TASK_STATUS_DOWNLOADING;
    }

    public DownloadTask getDownloadTask() {
        return downloadTask;
    }

    public OperationInfoBean getOperationInfoBean() {
        return operationInfoBean;
    }

    public String getDownloadUri() {
        return downloadUrlPrefix + "/" + downloadUriList.get(downloadCompleteUriCount).getUri();

    }

    /**
     * Keeps the result inside rootSaveDir. It tries the track URI as a relative path, then only
     * its last name component, and finally the segment index. E.g. "../x.ts" escapes, so
     * "<root>/x.ts" is used; ".." fails both checks and gives e.g. "<root>/2".
     */
    public String getFullSavePath() {
        String uri = downloadUriList.get(downloadCompleteUriCount).getUri();
        String path = rootSaveDir + "/" + uri;
        if (isInsideRootSaveDir(path)) {
            return path;
        }
        path = rootSaveDir + "/" + new File(uri).getName();
        if (isInsideRootSaveDir(path)) {
            return path;
        }
        return rootSaveDir + "/" + downloadCompleteUriCount;
    }

    private boolean isInsideRootSaveDir(String path) {
        try {
            String root = new File(rootSaveDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The added separator rejects the root itself and siblings like "<root>2"; an
            // IOException counts as outside.
            return target.startsWith(root + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Does nothing and leaves the status unchanged when no DownloadTask has been set.
     */
    public void resumeDownTask() {

        if (downloadTask != null) {
            downloadTask.resume();
            taskStatus = TASK_STATUS_DOWNLOADING;
        }
    }

    public void pauseDownTask() {

        if (downloadTask != null) {
            downloadTask.pause();
            taskStatus = TASK_STATUS_STOPED;
        }
    }
}
