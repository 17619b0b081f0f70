/*
 * Downloads an HLS video for one VideoDetailBean in two stages: it picks a quality and local
 * folder, fetches the .m3u8 playlist, parses it, then downloads each listed TS segment one after
 * another into that folder. Each video id maps to a TSDownloadTask in a static map that holds the
 * save folder, URL prefix, track list, the index of the next segment and the current DownloadTask
 * handle. Download callbacks carry only the id and look the task up again, so an entry that has
 * been removed silently stops later steps. An entry is removed on success or error, and progress,
 * pause, error and success are reported to VideoPresenter.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.text.TextUtils;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser2d.Const;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser2d.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser2d.utils.downloadmanager.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class TSDownloadManager {
    private static final String TAG = "TSDownloadManager";
    /**
     * Lazily created singleton; the task map below is created in the same step, so code reached
     * through getInstance always sees a non-null map.
     */
    private static TSDownloadManager instance = null;
    /**
     * Keyed by video id; a second download of the same id replaces the earlier entry.
     */
    private static HashMap<Integer, TSDownloadTask> hashMap = null;

    private TSDownloadManager() {
    }

    public static TSDownloadManager getInstance() {
        if (instance == null) {
            instance = new TSDownloadManager();
            hashMap = new HashMap<>();
        }

        return instance;
    }

    /**
     * Same as DownloadM3U8; the task is registered in the map only when a download URL and folder
     * are found.
     */
    public void AddDownloadTask(VideoDetailBean bean) {
        DownloadM3U8(bean);
    }

    /**
     * Output parameters are appended to rather than replaced, so callers must pass empty builders.
     * The saved quality from the database picks the format: 0 means not yet chosen, 1 HIGH and 2
     * LOW, and any other value matches nothing. Only case 0 also records a download item for the
     * chosen quality. Example: base dir /v, id 42, HIGH chosen gives folder /v/42/1; LOW gives
     * /v/42/2.
     */
    public void GetVideoPath(VideoDetailBean bean, StringBuilder savePath,
                             StringBuilder fullSavePath, StringBuilder downloadUrl, boolean needMkdir) {
        File saveDir = null;
        List<VideoDetailBean.VideoFormat> ftBeanList = bean.getFt();
        if(ftBeanList != null) {
            int id = bean.getId();
            String path = Const.videoSaveDir.getAbsolutePath();
            int saveQuality = DBHelper.getInstance().queryVideoFtTypeFromDB(id);

            switch (saveQuality) {
                case 0:
                    // A single format is taken whatever its quality, but only HIGH or LOW get a
                    // folder; any other type leaves saveDir null and the URL is cleared below.
                    if (ftBeanList.size() == 1) {
                        VideoDetailBean.VideoFormat ft = ftBeanList.get(0);
                        if(ft != null) {
                            downloadUrl.append(ft.getPlayUrl());
                            if (ft.getType().equals("HIGH")) {
                                saveDir = new File(String.format("%s/%d/%d", path, id, (short) 1));
                                VideoPresenter.getInstance().addOneDownloadItemInDB(bean, (short) 1);
                            } else if (ft.getType().equals("LOW")) {
                                saveDir = new File(String.format("%s/%d/%d", path, id, (short) 2));  // Low
                                VideoPresenter.getInstance().addOneDownloadItemInDB(bean, (short) 2);
                            }
                        } else {
                            // A null single entry returns before anything is written, so all three
                            // outputs stay empty.
                            return;
                        }
                    } else { //default is UHD
                        for (int i = 0; i < ftBeanList.size(); i++) {
                            VideoDetailBean.VideoFormat ft = ftBeanList.get(i);
                            if (ft != null && ft.getType().equals("HIGH")) {
                                downloadUrl.append(ft.getPlayUrl());
                                saveDir = new File(String.format("%s/%d/%d", path, id, (short) 1));
                                VideoPresenter.getInstance().addOneDownloadItemInDB(bean, (short) 1);
                                break;
                            }
                        }
                    }
                    break;
                case 1:
                    // Cases 1 and 2 stop scanning at the first matching entry.
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.VideoFormat ft = ftBeanList.get(i);
                        if (ft != null && ft.getType().equals("HIGH")) {
                            downloadUrl.append(ft.getPlayUrl());
                            saveDir = new File(String.format("%s/%d/%d", path, id, (short) 1));
                            break;
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.VideoFormat ft = ftBeanList.get(i);
                        if (ft != null && ft.getType().equals("LOW")) {
                            downloadUrl.append(ft.getPlayUrl());
                            saveDir = new File(String.format("%s/%d/%d", path, id, (short) 2));
                            break;
                        }
                    }
                    break;
            }

            // On no match, savePath, fullSavePath and downloadUrl are left empty for the caller.
            if (saveDir == null || TextUtils.isEmpty(downloadUrl)) {
                // Clears a URL that was appended without a matching folder, so callers testing the
                // URL see it as missing.
                downloadUrl.setLength(0);
                LogUtils.e(TAG, "DownloadM3U8 no ft fits");
                return;
            }

            // make dir
            if(!saveDir.exists() && needMkdir) {
                saveDir.mkdirs();
            }

            savePath.append(saveDir.getAbsolutePath());
            if (downloadUrl.indexOf("/") != -1) {
                //Get filename from url
                fullSavePath.append(savePath.toString() + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));
            } else {
                LogUtils.e(TAG, String.format("GetVideoPath error with invalid download url: %s", downloadUrl));
            }
        }
    }

    /**
     * Registers the task before any callback can run, then either parses an already saved playlist
     * or downloads it and parses on success.
     */
    public void DownloadM3U8(VideoDetailBean bean) {
        final int id = bean.getId();

        StringBuilder fullSavePath = new StringBuilder();
        StringBuilder m3u8FileUrl = new StringBuilder();
        StringBuilder saveDir = new StringBuilder();
        GetVideoPath(bean, saveDir, fullSavePath, m3u8FileUrl, true);

        // An empty URL from GetVideoPath has no slash, so this check also covers the no-match
        // case.
        if (m3u8FileUrl.indexOf("/") != -1) {
            //cache download task in hash map
            TSDownloadTask task = new TSDownloadTask(saveDir.toString(),
                                                     m3u8FileUrl.substring(0, m3u8FileUrl.lastIndexOf("/")), bean);
            hashMap.put(id, task);

            // do not download m3u8 file if exist
            if(FileHelper.isFileAlreadyExist(fullSavePath.toString())) {
                parseM3U8(fullSavePath.toString(), bean.getId());
                return;
            }

            DownloadManager.OnFileDownloadCallback<Void> downloadCallback =
                    new DownloadManager.OnFileDownloadCallback<Void>() {
                @Override
                public void onDownloadBegin(long mTotalSize, long mCurrentSize) {
                    // The task is read from the map rather than captured, so a task removed by an
                    // error is no longer reported.
                    final TSDownloadTask ds = hashMap.get(id);
                    if(ds != null) {
                        final VideoDetailBean vdb = ds.getVideoDetailBean();
                        VideoPresenter.getInstance().onDownloadBegin(vdb);
                    }
                }

                @Override
                public void onSuccess(Void response) {
                    parseM3U8(fullSavePath.toString(), id);
                }

                @Override
                public void onDownloadPause(long mTotalSize, long mCurrentSize) {
                    final TSDownloadTask ds = hashMap.get(id);
                    if(ds != null) {
                        final VideoDetailBean vdb = ds.getVideoDetailBean();
                        VideoPresenter.getInstance().onDownloadPause(vdb);
                    }
                }

                @Override
                public void onProgressChange(long mTotalSize, long mCurrentSize) {

                }

                @Override
                public void onError(String error) {
                    LogUtils.e(TAG, "DownloadM3U8 error" + error);

                    // notify upper layer
                    TSDownloadTask ds = hashMap.get(id);
                    // Removal makes isDownloadTaskExist false and stops later segment steps for
                    // this id.
                    hashMap.remove(id);
                    if(ds != null) {
                        final VideoDetailBean vdb = ds.getVideoDetailBean();
                        VideoPresenter.getInstance().onDownloadError(vdb, error);
                    }
                }
            };
            DownloadTask downloadTask = DownloadManager.getInstance()
                    .downloadFile(fullSavePath.toString(), m3u8FileUrl.toString(), downloadCallback);

            //record the task to task manager
            TSDownloadTask ds = hashMap.get(id);
            if(ds != null) {
                ds.setDownloadTask(downloadTask);
            }
        } else {
            LogUtils.e(TAG, String.format("DownloadM3U8 error with invalid download url: %s", m3u8FileUrl));
        }
    }

    /**
     * If the file cannot be read, the task is dropped and an error reported. If it holds no media
     * tracks, nothing further happens and the task stays in the map.
     */
    private void parseM3U8(final String fullSavePath, final int id) {
        Playlist playlist = null;
        MediaPlaylist mediaPlaylist = null;
        List<TrackData> trackData = null;

        //Parse downloaded M3U8 file
        try (InputStream inputStream = new FileInputStream(fullSavePath)) {
            PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8,
                    ParsingMode.LENIENT);
            playlist = parser.parse();
        } catch (Exception e) {
            // After a failure playlist stays null, so the steps below do nothing further.
            e.printStackTrace();
            TSDownloadTask ds = hashMap.remove(id);
            if (ds != null) {
                VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), e.toString());
            }
        }

        if (playlist != null && playlist.hasMediaPlaylist()) {
            mediaPlaylist = playlist.getMediaPlaylist();
        }

        if (mediaPlaylist != null && mediaPlaylist.hasTracks()) {
            trackData = mediaPlaylist.getTracks();
        }

        // set track data to cache to decide if all TS file is downloaded
        if(trackData != null) {
            TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                for (TrackData track : trackData) {
                    // One null track or a URI resolving outside the save folder rejects the whole
                    // playlist before any segment is downloaded.
                    if (track == null || !isPathInsideDir(ds.rootSaveDir, track.getUri())) {
                        String error = "invalid ts file path: " + (track == null ? null : track.getUri());
                        LogUtils.e(TAG, "parseM3U8 error " + error);
                        hashMap.remove(id);
                        VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), error);
                        return;
                    }
                }
                // Segment downloads need the track list set first, since the next URL and save
                // path are taken from it by index.
                ds.setTrackData(trackData);
                DownloadTSFile(id);
            }
        }
    }

    /**
     * Compares canonical paths, which resolves .. and symlinks. Example: base /v/42/1 and child
     * ../2/a.ts resolve to /v/42/2/a.ts, which does not start with /v/42/1/ and is rejected; any
     * IOException also counts as outside.
     */
    private static boolean isPathInsideDir(String dir, String child) {
        if (child == null) {
            return false;
        }
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(dir + "/" + child).getCanonicalPath();
            // The trailing separator keeps a sibling such as /v/42/10 from passing as inside
            // /v/42/1.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Works on the segment at the completed-count index, so it must run only after setTrackData
     * and while segments remain.
     */
    public void DownloadTSFile(final int id) {
        final TSDownloadTask ds = hashMap.get(id);
        if(ds != null) {
            final String downloadUrl = ds.getDownloadUri();
            final String savePath = ds.getFullSavePath();
            // An existing file is not downloaded again; the helper skips forward past every
            // segment already on disk.
            if(FileHelper.isFileAlreadyExist(savePath)) {
                // jump to next download task, if this file already exist
                DownloadTSFileHelper(id, true);
            } else {
                DownloadManager.OnFileDownloadCallback<Void> downloadCallback =
                        new DownloadManager.OnFileDownloadCallback<Void>() {
                            @Override
                            public void onSuccess(Void response) {
                                DownloadTSFileHelper(id, false);
                            }

                            @Override
                            public void onDownloadPause(long mTotalSize, long mCurrentSize) {
                                VideoPresenter.getInstance().onDownloadPause(ds.getVideoDetailBean());
                            }

                            @Override
                            public void onProgressChange(long mTotalSize, long mCurrentSize) {
                                // mTotalSize is added only on the first progress event for each
                                // segment, so each file's size counts once; the helper clears the
                                // flag before the next segment.
                                if (!ds.fileSizeSaved) {
                                    ds.addDownloadedSize(mTotalSize);
                                    ds.fileSizeSaved = true;
                                }
                            }

                            @Override
                            public void onError(String error) {
                                LogUtils.e(TAG, "DownloadTSFile error" + error);
                                // Files already saved stay on disk, so a later DownloadM3U8 for
                                // this id resumes from the first missing segment.
                                VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), error);

                                // remove task from task manager
                                hashMap.remove(id);
                            }
                        };
                DownloadTask downloadTask = DownloadManager.getInstance().downloadFile(savePath,
                                                                     downloadUrl, downloadCallback);

                // Replaces the previous handle so pause and resume act on the segment currently
                // downloading.
                ds.setDownloadTask(downloadTask);
            }
        }
    }

    /**
     * Advances the segment index and either starts the next download or reports success and drops
     * the task. isInit is true when called for an existing file, false after a finished download.
     */
    private void DownloadTSFileHelper(int id, boolean isInit) {
        TSDownloadTask ds = hashMap.get(id);

        if(ds != null) {
            if(isInit) {
                LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", isFileAlreadyExist: " + isInit);

                // figure out how many files had already downloaded
                while (ds.isMoreUriToDownload()) {
                    final String savePath = ds.getFullSavePath();

                    // find the first ts file that hasn't been downloaded
                    if(!FileHelper.isFileAlreadyExist(savePath)) {
                        break;
                    } else {
                        LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", increaseDownloadCompleteUriCount: " + ds.downloadCompleteUriCount);
                        ds.increaseDownloadCompleteUriCount();
                    }
                }
            } else {
                // After a real download exactly one segment is counted, the one just finished.
                ds.increaseDownloadCompleteUriCount();
            }

            if (ds.isMoreUriToDownload()) {
                ds.fileSizeSaved = false;
                // Progress is reported only after a real download, not when existing files were
                // skipped.
                if(!isInit) {
                    VideoPresenter.getInstance().onDownloadProgressChange(ds.getVideoDetailBean(), ds.getDownloadedSize());
                }
                // Mutual recursion with DownloadTSFile; if the next file exists the helper runs
                // again in skip mode.
                DownloadTSFile(id);
            } else {
                // notify upper layer for this downlad task
                VideoPresenter.getInstance().onDownloadSuccess(ds.getVideoDetailBean());

                // remove task from task manager
                hashMap.remove(id);
            }
        }
    }

    /**
     * True from registration in DownloadM3U8 until success or an error removes the entry.
     */
    public boolean isDownloadTaskExist(int id) {
        return hashMap.get(id) != null;
    }

    /**
     * Pauses only the current file download; the map entry and segment index stay, so resume
     * continues the same segment.
     */
    public void pauseDownload(int id) {
        if(hashMap != null) {
            final TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                if (downloadTask != null) {
                    downloadTask.pause();
                }
            }
        }
    }

    public void resumeDownload(int id) {
        if(hashMap != null) {
            final TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                if (downloadTask != null) {
                    downloadTask.resume();
                }
            }
        }
    }

    /**
     * Per-video download state shared by the callbacks; the completed count is the index of the
     * next segment to fetch.
     */
    private class TSDownloadTask {
        private String rootSaveDir;
        private String downloadUrlPrefix;
        private VideoDetailBean videoDetailBean;
        private DownloadTask downloadTask;
        private List<TrackData> downloadUriList;
        /**
         * Seeded from the database, so progress reports continue from earlier sessions.
         */
        private long downloadedSize;
        /**
         * Per-segment flag keeping each file's size from being added more than once.
         */
        public boolean fileSizeSaved;
        private int downloadCompleteUriCount = 0;

        public TSDownloadTask(String rootSaveDir, String downloadUrlPrefix,
                              VideoDetailBean videoDetailBean) {
            downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoDetailBean.getId());
            fileSizeSaved = false;
            this.rootSaveDir = rootSaveDir;
            this.downloadUrlPrefix = downloadUrlPrefix;
            this.videoDetailBean = videoDetailBean;
        }

        public boolean isMoreUriToDownload() {
            // Uses != rather than <, so the count must be advanced only while segments remain;
            // stepping past the size would make this stay true.
            return (downloadCompleteUriCount != downloadUriList.size());
        }

        public void increaseDownloadCompleteUriCount() {
            downloadCompleteUriCount++;
        }

        public void setTrackData(List trackData) {
            downloadUriList = trackData;
        }

        public void setDownloadTask(DownloadTask task) {
            this.downloadTask = task;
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
            return videoDetailBean;
        }

        public String getDownloadUri() {
            return downloadUrlPrefix + "/" + downloadUriList.get(downloadCompleteUriCount).getUri();
        }

        public String getFullSavePath() {
            // Uses the same index as getDownloadUri, so the URL and the local file always refer to
            // the same segment.
            return rootSaveDir + "/" + downloadUriList.get(downloadCompleteUriCount).getUri();
        }
    }
}
