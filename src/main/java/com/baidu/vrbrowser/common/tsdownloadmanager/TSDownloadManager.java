/*
 * Downloads HLS videos for offline use. A video's playlist file is fetched into a per-video
 * directory and parsed, and then each segment it lists is fetched one after another into the same
 * directory. The singleton keeps a map from video id to TSDownloadTask and a count of running plus
 * waiting downloads, capped at five. Over the cap, a task is stored with waiting status and
 * started later by downLoadWaitingTask when another task ends, fails or pauses. Control moves
 * AddDownloadTask → DownloadM3U8 → parseM3U8 → DownloadTSFile ↔ DownloadTSFileHelper, driven by
 * DownloadManager callbacks that report progress, errors, pauses and completion to one optional
 * TSDownLoadListener.
 */
package com.baidu.vrbrowser.common.tsdownloadmanager;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.constant.CommonModelConst;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.download.downloadmanager.DownloadTask;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.constant.UtilsConst;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class TSDownloadManager {
    private static final String TAG = "TSDownloadManager";

    private static TSDownloadManager instance = null;
    private TSDownLoadListener mTSDownLoadListener = null;

    /**
     * Static, but created only inside getInstance, so getInstance must run before any member that
     * reads it; keyed by video id, so there is one task per video.
     */
    private static HashMap<Integer, TSDownloadTask> hashMap; // id to TSDownloadTask map
    /**
     * Counts tasks started plus tasks queued as waiting; the limit checks compare it with 5, and
     * the paths that finish, fail, pause or remove a task decrement it.
     */
    private int mDownloadNumber = 0;

    private TSDownloadManager() {
    }

    public int getmDownloadNumber() {
        return mDownloadNumber;
    }

    /**
     * Lazily creates the singleton and its map together on the first call; later calls return the
     * same instance.
     */
    public static TSDownloadManager getInstance() {
        if (instance == null) {
            instance = new TSDownloadManager();
            hashMap = new HashMap<Integer, TSDownloadTask>();
        }

        return instance;
    }

    /**
     * Ignores a video whose id already has a task. Otherwise the count is raised first, so the
     * sixth concurrent request sees 6 and is parked instead of started.
     */
    public void AddDownloadTask(VideoDetailBean videoDetailBean) {
        if (hashMap != null) {
            TSDownloadTask ds = hashMap.get(videoDetailBean.getId());
            if (ds == null) {
                mDownloadNumber++;
                if (mDownloadNumber <= 5) {
                    DownloadM3U8(videoDetailBean);
                } else {
                    int id = videoDetailBean.getId();
                    StringBuilder fullSavePathTmp = new StringBuilder();
                    StringBuilder downloadUrl = new StringBuilder();
                    StringBuilder saveDir = new StringBuilder();
                    GetVideoPath(videoDetailBean, saveDir, fullSavePathTmp, downloadUrl, true);
                    if (downloadUrl.indexOf("/") != -1) {
                        hashMap.put(id, new TSDownloadTask(saveDir.toString(),
                                downloadUrl.substring(0, downloadUrl.lastIndexOf("/")),
                                videoDetailBean));
                        // too many running downloads: mark as waiting
                        hashMap.get(videoDetailBean.getId()).setTaskStauts((short) 4);
                    } else {
                        // GetVideoPath found no usable format, so the count raised above is taken
                        // back and nothing is stored.
                        mDownloadNumber--;
                    }
                }
            }
        }
    }

    public void GetVideoPath(VideoDetailBean videoDetailBean, StringBuilder saveDir,
                                    StringBuilder fullSavePath, StringBuilder downloadUrl,
                                    boolean makeSaveDir) {
        List<VideoDetailBean.VideoFormat> ftBeanList = videoDetailBean.getFt();
        if (ftBeanList != null) {
            File tsSaveDir = null;
            int id = videoDetailBean.getId();
            String path = UtilsConst.videoSaveDir.getAbsolutePath();
            // The stored choice decides the branch; an unmatched value leaves tsSaveDir null,
            // which falls into the clearing branch below.
            int status = DBHelper.getInstance().queryVideoFtTypeFromDB(id);
            switch (status) {
                case CommonModelConst.ftDefault:
                    // With one format and the default choice, that format is used whether it is
                    // HIGH or LOW. Any other type appends the URL but sets no directory, so the
                    // URL is cleared below. Only this default branch reports the chosen format to
                    // the listener for storage.
                    if (ftBeanList.size() == 1) {
                        VideoDetailBean.VideoFormat ftBean = ftBeanList.get(0);
                        if (ftBean != null) {
                            downloadUrl.append(ftBean.getPlayUrl());
                            if (ftBean.getType().equals("HIGH")) {
                                tsSaveDir = new File(String.format("%s/%d/%d", path, id, CommonModelConst.ftHigh));
                                if (mTSDownLoadListener != null) {
                                    mTSDownLoadListener.addOneDownloadItemInDB(videoDetailBean, CommonModelConst.ftHigh);
                                }
                            } else if (ftBean.getType().equals("LOW")) {
                                tsSaveDir = new File(String.format("%s/%d/%d", path, id, CommonModelConst.ftLow));
                                if (mTSDownLoadListener != null) {
                                    mTSDownLoadListener.addOneDownloadItemInDB(videoDetailBean, CommonModelConst.ftLow);
                                }
                            }
                        } else {
                           // A null single entry returns before anything is appended, leaving all
                           // builders empty.
                           return;
                        }
                    } else {
                        // With several formats, the default takes HIGH only; if none is HIGH,
                        // nothing is chosen.
                        for (int i = 0; i < ftBeanList.size(); i++) {
                            VideoDetailBean.VideoFormat ftBean = ftBeanList.get(i);
                            if (ftBean != null && ftBean.getType().equals("HIGH")) {
                                downloadUrl.append(ftBean.getPlayUrl());
                                tsSaveDir = new File(String.format("%s/%d/%d", path, id, CommonModelConst.ftHigh));
                                if (mTSDownLoadListener != null) {
                                    mTSDownLoadListener.addOneDownloadItemInDB(videoDetailBean, CommonModelConst.ftHigh);
                                }
                                break;
                            }
                        }
                    }
                    break;
                // An explicitly stored HIGH or LOW choice picks the first matching format without
                // notifying the listener.
                case CommonModelConst.ftHigh:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.VideoFormat ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            downloadUrl.append(ftBean.getPlayUrl());
                            tsSaveDir = new File(String.format("%s/%d/%d", path, id, CommonModelConst.ftHigh));
                            break;
                        }
                    }
                    break;
                case CommonModelConst.ftLow:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.VideoFormat ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("LOW")) {
                            downloadUrl.append(ftBean.getPlayUrl());
                            tsSaveDir = new File(String.format("%s/%d/%d", path, id, CommonModelConst.ftLow));
                            break;
                        }
                    }
                    break;
            }
            // TextUtils.isEmpty takes the builder as a CharSequence, so this checks its current
            // contents.
            if (tsSaveDir != null && !TextUtils.isEmpty(downloadUrl)) {
                // makeSaveDir lets callers resolve paths without creating directories; both
                // callers here pass true.
                if (!tsSaveDir.exists() && makeSaveDir) {
                    tsSaveDir.mkdirs();
                }

                saveDir.append(tsSaveDir.getAbsolutePath());
                // Without a slash no file name can be split off, so fullSavePath stays empty and
                // callers, which test for a slash, reject the URL.
                if (downloadUrl.indexOf("/") != -1) {
                    fullSavePath.append(saveDir.toString() + "/" +
                            downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
                } else {
                    LogUtils.e(TAG, String.format("GetVideoPath error with invalid download url: %s", downloadUrl));
                }
            } else {
                // downloadUrl is cleared here; callers judge success only by downloadUrl
                // containing "/".
                downloadUrl.setLength(0);
                LogUtils.e(TAG, "DownloadM3U8 no ft fits");
            }
        }
    }

    /**
     * Registers a task for the video, replacing any entry under the same id, with the URL's
     * directory part as prefix for segment URIs. It then either parses an already downloaded
     * playlist at once or fetches the playlist first. It does not check the limit; callers adjust
     * the count.
     */
    public void DownloadM3U8(VideoDetailBean videoDetailBean) {
        int id = videoDetailBean.getId();
        StringBuilder fullSavePathTmp = new StringBuilder();
        StringBuilder downloadUrl = new StringBuilder();
        StringBuilder saveDir = new StringBuilder();
        GetVideoPath(videoDetailBean, saveDir, fullSavePathTmp, downloadUrl, true);
        if (downloadUrl.indexOf("/") != -1) {
            hashMap.put(id, new TSDownloadTask(saveDir.toString(),
                                               downloadUrl.substring(0, downloadUrl.lastIndexOf("/")),
                                               videoDetailBean));
            final StringBuilder fullSavePath = fullSavePathTmp;
            // A playlist left by an earlier run is reused, so no DownloadTask is created on this
            // path and the status stays 0 until a segment download starts.
            if (FileHelper.isFileAlreadyExist(fullSavePath.toString())) {
                // parse the .m3u8 file to fill up the TrackData
                parseM3U8(fullSavePath.toString(), videoDetailBean.getId());
            } else {
                // Captured for the callbacks, which run after this method returns.
                final int fid = id;
                DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback = new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                    }

                    @Override
                    public void onSuccess(Void response) {
                        // parse the .m3u8 file to fill up the TrackData
                        parseM3U8(fullSavePath.toString(), fid);
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.e(TAG, "DownloadM3U8 error" + error);

                        // A failed playlist fetch drops the task and its slot; this path does not
                        // call downLoadWaitingTask.
                        TSDownloadTask ds = hashMap.get(fid);
                        hashMap.remove(fid);
                        mDownloadNumber--;
                        if (ds != null) {
                            VideoDetailBean vdb = ds.getVideoDetailBean();
                            if(mTSDownLoadListener != null) {
                                mTSDownLoadListener.onDownloadError(vdb, error);
                            }
                        }
                    }

                    @Override
                    public void onDownloadPause(long fileSize, long downloadedSize) {
                        // Pausing frees a slot only if the task is still registered.
                        TSDownloadTask ds = hashMap.get(fid);
                        if(ds != null) {
                            mDownloadNumber--;
                            VideoDetailBean vdb = ds.getVideoDetailBean();
                            if(mTSDownLoadListener != null) {
                                mTSDownLoadListener.onDownloadPause(vdb);
                            }
                        }
                    }

                    @Override
                    public void onDownloadBegin(long fileSize, long downloadedSize) {
                        TSDownloadTask ds = hashMap.get(fid);
                        if(ds != null) {
                            VideoDetailBean vdb = ds.getVideoDetailBean();
                            if(mTSDownLoadListener != null) {
                                mTSDownLoadListener.onDownloadBegin(vdb);
                            }
                        }
                    }
                };
                DownloadTask downloadTask = DownloadManager.getInstance().downloadFile(
                        fullSavePath.toString(), downloadUrl.toString(), onFileDownloadCallback);

                // Stores the handle so pause and resume can act on it; setDownloadTask also marks
                // the task running (1).
                TSDownloadTask ds = hashMap.get(fid);
                if (ds != null) {
                    ds.setDownloadTask(downloadTask);
                }
            }
        } else {
            LogUtils.e(TAG, String.format("DownloadM3U8 error with invalid download url: %s", downloadUrl));
            // When a task is already registered under this id, such as one started from the map by
            // resume or downLoadWaitingTask, the count is kept; otherwise the slot taken by the
            // caller is returned.
            if (!isDownloadTaskExist(id)) {
                mDownloadNumber--;
            }
        }
    }

    /**
     * Reads the saved playlist with the m3u8 library. When it is a media playlist with tracks, the
     * track list is stored on the task and segment downloads begin at the task's current index.
     */
    private void parseM3U8(String fullSavePath, final int id) {
        Playlist playlist = null;
        MediaPlaylist mediaPlaylist = null;
        List<TrackData> tracks = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullSavePath);
            // Lenient parsing. Any failure, or a playlist without a media playlist or tracks,
            // drops the task, frees its slot and reports an error.
            PlaylistParser playlistParser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8, ParsingMode.LENIENT);
            playlist = playlistParser.parse();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (playlist != null && playlist.hasMediaPlaylist()) {
            mediaPlaylist = playlist.getMediaPlaylist();
        }
        if (mediaPlaylist != null && mediaPlaylist.hasTracks()) {
            tracks = mediaPlaylist.getTracks();
        }
        if (tracks != null) {
            TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                ds.setTrackData(tracks);
                // start to download the files listed in TrackData
                DownloadTSFile(id);
            }
        } else {
            // A master playlist, an empty one or a parse failure ends here. The task is dropped
            // only if still registered, so a task removed meanwhile is not counted down twice.
            TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                hashMap.remove(id);
                mDownloadNumber--;
                downLoadWaitingTask();
                if (mTSDownLoadListener != null) {
                    mTSDownLoadListener.onDownloadError(ds.getVideoDetailBean(), "invalid playlist");
                }
            }
        }
    }

    /**
     * Downloads the segment at the task's current index. The URL is prefix + "/" + track URI, and
     * the file goes to saveDir + "/" + track URI. If that file already exists, the helper skips
     * ahead instead. Each finished segment re-enters here through DownloadTSFileHelper, so
     * segments are fetched strictly one at a time.
     */
    public void DownloadTSFile(final int id) {
        TSDownloadTask ds = hashMap.get(id);
        if (ds != null) {
            String downloadUrl = ds.getDownloadUri();
            final String savePath = ds.getFullSavePath();
            // The canonical target must lie under the task's directory; a track URI such as
            // "../x.ts" that resolves outside it stops the whole task.
            if (!ds.isFullSavePathInRootDir()) {
                LogUtils.e(TAG, "DownloadTSFile error with invalid segment path: " + savePath);
                if (mTSDownLoadListener != null) {
                    mTSDownLoadListener.onDownloadError(ds.getVideoDetailBean(), "invalid segment path");
                }
                hashMap.remove(id);
                mDownloadNumber--;
                downLoadWaitingTask();
                return;
            }
            if (FileHelper.isFileAlreadyExist(savePath)) {
                DownloadTSFileHelper(id, true);
            } else {
                DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback
                        = new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        // add the segment's file size to the downloaded size once
                        if (!ds.fileSizeSaved) {
                            // fileSize is the current segment's total size, so downloadedSize
                            // grows by whole segment sizes as each segment starts, not by bytes
                            // received.
                            ds.addDownloadedSize(fileSize);
                            ds.fileSizeSaved = true;
                        }
                    }

                    @Override
                    public void onSuccess(Void response) {
                        // Advances the index by one, then moves to the next segment or finishes.
                        DownloadTSFileHelper(id, false);
                   }

                    @Override
                    public void onError(String error) {
                        LogUtils.e(TAG, "DownloadTSFile error" + error);
                        if(mTSDownLoadListener != null){
                            mTSDownLoadListener.onDownloadError(ds.getVideoDetailBean(), error);
                        }
                        // A failed segment drops the task from the map and lowers the
                        // running count, unless the task was already removed.
                        if (hashMap.remove(id) != null) {
                            mDownloadNumber--;
                            downLoadWaitingTask();
                        }
                    }

                    @Override
                    public void onDownloadPause(long fileSize, long downloadedSize) {
                        // A segment pause does not change the count here; pauseDownload lowers it
                        // when it pauses the task.
                        if (mTSDownLoadListener != null) {
                            mTSDownLoadListener.onDownloadPause(ds.getVideoDetailBean());
                        }
                    }
                };
                DownloadTask downloadTask = DownloadManager.getInstance().downloadFile(
                        savePath, downloadUrl, onFileDownloadCallback);
                // Replaces the handle with this segment's DownloadTask so pause and resume reach
                // the current transfer, and marks the task running.
                ds.setDownloadTask(downloadTask);
            }
        }
    }

    /**
     * isInit true means the current segment was found on disk, so each consecutive existing
     * segment is skipped without progress callbacks. isInit false means one segment just finished,
     * so the index moves by exactly one. For example, with 3 tracks where tracks 0 and 1 exist,
     * the loop stops at index 2 and DownloadTSFile fetches track 2.
     */
    private void DownloadTSFileHelper(int id,boolean isInit) {
        final TSDownloadTask ds = hashMap.get(id);
        if(ds != null) {
            if(isInit) {
                LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", isFileAlreadyExist: " + isInit);
                // The bound is checked before each getFullSavePath, which would index past the
                // list once all tracks are counted.
                while (ds.isMoreUriToDownload()) {
                    String savePath = ds.getFullSavePath();
                    if (FileHelper.isFileAlreadyExist(savePath)) {
                        LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", increaseDownloadCompleteUriCount: " + ds.downloadCompleteUriCount);
                        ds.increaseDownloadCompleteUriCount();
                    } else {
                        break;
                    }
                }
            }else {
                ds.increaseDownloadCompleteUriCount();
            }
            // isMoreUriToDownload compares with !=, so the index must move one step at a time and
            // never pass the list size.
            if (ds.isMoreUriToDownload()) {
                // Reset so that onProgressChange adds the next segment's size once.
                ds.fileSizeSaved = false;
                if (!isInit && mTSDownLoadListener != null) {
                    mTSDownLoadListener.onDownloadProgressChange(ds.getVideoDetailBean(), ds.getDownloadedSize());
                }
                DownloadTSFile(id);
            } else {
                // all segments downloaded
                mDownloadNumber--;
                // The slot is freed before the waiting task is started, and the listener hears of
                // success before the task leaves the map.
                downLoadWaitingTask();
                if(mTSDownLoadListener != null){
                    mTSDownLoadListener.onDownloadSuccess(ds.getVideoDetailBean());
                }

                hashMap.remove(id);
            }
        }
    }

    /**
     * True only when the id has a registered task, whether running, paused or waiting.
     */
    public boolean isDownloadTaskExist(int id) {
        return hashMap.get(id) != null;
    }

    /**
     * Frees the slot without pausing the task's DownloadTask or starting a waiting task.
     */
    public void removeDownloadTask(int id) {
        if (isDownloadTaskExist(id)) {
            hashMap.remove(id);
            mDownloadNumber--;
        }
    }

    /**
     * Acts only when a DownloadTask exists, so a task at status 0, or one parked by
     * AddDownloadTask, is not paused here. The slot is freed and a waiting task started before
     * this task is paused (3).
     */
    public void pauseDownload(int id) {
        if(hashMap != null) {
            TSDownloadTask ds = hashMap.get(id);
            if(ds != null){
                DownloadTask downloadTask = ds.getDownloadTask();
                if (downloadTask != null) {
                    mDownloadNumber--;
                    downLoadWaitingTask();
                    ds.pasueDownTask();
                }
            }
        }
    }

    /**
     * Running (1) and waiting (4) tasks are left alone; paused or fresh ones take a slot. With a
     * handle, the task resumes unless the count is now over 5, in which case it waits. Without a
     * handle, the whole download restarts from the playlist.
     */
    public void resumeDownload(int id) {
        if(hashMap != null) {
            TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                short stauts = ds.getTaskStauts();
                // skip tasks that are downloading (1) or waiting (4)
                if (stauts != 1 && stauts != 4) {
                    mDownloadNumber++;
                    DownloadTask downloadTask = ds.getDownloadTask();
                    if (downloadTask != null) {
                        if (mDownloadNumber > 5) {
                            ds.setTaskStauts((short) 4);
                        } else {
                            ds.resumeDownTask();
                        }
                    } else {
                        // DownloadM3U8 replaces the map entry with a new task whose downloaded
                        // size is read again from the database; segments already on disk at the
                        // start of the list are then skipped by the helper.
                        DownloadM3U8(ds.videoDetailBean);
                    }
                }
            }
        }
    }

    public void setTSDownLoadListener(TSDownLoadListener listener) {
        mTSDownLoadListener = listener;
    }

    /**
     * Starts at most one waiting task. Because the count includes waiting tasks, a count of 5 or
     * more after a slot is freed can mean one is queued. For example, with 6 tasks (5 running, 1
     * waiting), one finishes, the count drops to 5, and the waiting one is started. The count is
     * not raised here because the task was counted when queued.
     */
    private void downLoadWaitingTask() {
        if(mDownloadNumber >= 5 && hashMap != null) {
            // HashMap iteration order, not insertion order, decides which waiting task goes first.
            for (Integer id : hashMap.keySet()) {
                TSDownloadTask ds = hashMap.get(id);
                if(ds == null){
                    return;
                }
                // start the first waiting task
                if (ds.getTaskStauts() == 4) {
                    // A waiting task with a handle, queued by resumeDownload, resumes; one queued
                    // by AddDownloadTask has none and starts from the playlist.
                    DownloadTask downloadTask = ds.getDownloadTask();
                    if (downloadTask != null) {
                        ds.resumeDownTask();
                    } else {
                        DownloadM3U8(ds.videoDetailBean);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Receives task events, each with the task's VideoDetailBean; addOneDownloadItemInDB gets the
     * format code chosen in GetVideoPath's default branch.
     */
    public interface TSDownLoadListener {
        public void onDownloadSuccess(VideoDetailBean videoDetailBean);

        public void onDownloadProgressChange(VideoDetailBean videoDetailBean, long downloadedSize);

        public void onDownloadBegin(VideoDetailBean videoDetailBean);

        public void onDownloadError(VideoDetailBean videoDetailBean, String errMsg);

        public void onDownloadPause(VideoDetailBean videoDetailBean);

        public void addOneDownloadItemInDB(VideoDetailBean videoDetailBean, short ft);
    }

    /**
     * Per-video state: the save directory, the URL prefix, the parsed track list, and the index of
     * the next segment, which also counts finished segments.
     */
    private class TSDownloadTask {
        private String rootSaveDir = null;
        private String downloadUrlPrefix = null;
        private List<TrackData> downloadUriList = null;
        private int downloadCompleteUriCount = 0;
        private DownloadTask downloadTask;
        private long downloadedSize; // total downloaded size
        private VideoDetailBean videoDetailBean; // video this task belongs to
        public boolean fileSizeSaved; // whether the current segment's size was added
        private short taskStauts; // 0 init, 1 downloading, 3 paused, 4 waiting

        public short getTaskStauts() {
            return taskStauts;
        }

        public void setTaskStauts(short taskStauts) {
            this.taskStauts = taskStauts;
        }

        /**
         * Starts with the downloaded size stored in the database for this video, so a restarted
         * task continues the total. The status starts at 0 and the track list stays null until
         * setTrackData.
         */
        public TSDownloadTask(String rootSaveDir,
                              String downloadUrlPrefix,
                              VideoDetailBean videoDetailBean) {
            super();
            downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoDetailBean.getId());
            fileSizeSaved = false;
            this.rootSaveDir = rootSaveDir;
            this.downloadUrlPrefix = downloadUrlPrefix;
            this.videoDetailBean = videoDetailBean;
            taskStauts = 0;
        }

        /**
         * Requires setTrackData to have been called, since downloadUriList is null before that.
         */
        public boolean isMoreUriToDownload() {
            return downloadCompleteUriCount != downloadUriList.size();
        }

        public void increaseDownloadCompleteUriCount() {
            downloadCompleteUriCount++;
        }

        public void setTrackData(List downloadUriList) {
            this.downloadUriList = downloadUriList;
        }

        public void setDownloadTask(DownloadTask downloadTask) {
            this.downloadTask = downloadTask;
            taskStauts = 1;
        }

        public DownloadTask getDownloadTask() {
            return downloadTask;
        }

        public void addDownloadedSize(long downloadedSize) {
            this.downloadedSize += downloadedSize;
        }

        public long getDownloadedSize() {
            return this.downloadedSize;
        }

        public VideoDetailBean getVideoDetailBean() {
            return this.videoDetailBean;
        }

        /**
         * Both path builders read the track at the current index, so the index must be below the
         * list size when they are called.
         */
        public String getDownloadUri() {
            return this.downloadUrlPrefix + "/" +
                    this.downloadUriList.get(downloadCompleteUriCount).getUri();
        }

        public String getFullSavePath() {
            return this.rootSaveDir + "/" +
                    this.downloadUriList.get(downloadCompleteUriCount).getUri();
        }

        /**
         * Comparing against root plus the separator rejects both the root itself and siblings
         * whose names share it as a prefix, such as "/d/12" versus "/d/123".
         */
        private boolean isFullSavePathInRootDir() {
            try {
                String root = new File(this.rootSaveDir).getCanonicalPath();
                String target = new File(getFullSavePath()).getCanonicalPath();
                return target.startsWith(root + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Without a handle nothing changes, including the status.
         */
        public void resumeDownTask(){
            if(downloadTask != null){
                downloadTask.resume();
                taskStauts = 1;
            }
        }

        /**
         * Pauses and marks the task paused (3) only when a handle exists.
         */
        public void pasueDownTask(){
            if(downloadTask != null){
                downloadTask.pause();
                taskStauts = 3;
            }
        }
    }
}
