/*
 * Downloads an HLS video for offline play. It picks one quality entry of a video detail, fetches
 * that entry's .m3u8 playlist and parses it with the m3u8 library. It then downloads the listed
 * segment files one after another into <videoSaveDir>/<id>/1 for HIGH or /2 for LOW. A static map
 * from video id to TSDownloadTask holds the state every step shares: segment list, finished count,
 * byte total and the DownloadTask in flight, which pause and resume act on. Control runs
 * DownloadM3U8, parseM3U8, then DownloadTSFile and DownloadTSFileHelper once per segment. Results
 * go to VideoPresenter, and each reported error or completion removes the map entry.
 */
package com.baidu.vrbrowser.ui.video;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.iheartradio.m3u8.Encoding;
import com.iheartradio.m3u8.Format;
import com.iheartradio.m3u8.ParsingMode;
import com.iheartradio.m3u8.PlaylistParser;
import com.iheartradio.m3u8.data.MediaPlaylist;
import com.iheartradio.m3u8.data.Playlist;
import com.iheartradio.m3u8.data.TrackData;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

/*
 * 描述：专门处理下载.m3u8类型ts视频的下载管理类
 */
public class TSDownloadManager {
    private static final String TAG = "TSDownloadManager";
    private static TSDownloadManager instance;
    /**
     * Created together with the singleton in getInstance. An entry is put once a playlist URL and
     * folder are chosen, replacing any earlier task for the same id.
     */
    static private HashMap<Integer, TSDownloadTask> hashMap;

    private TSDownloadManager(){
    }

    public static TSDownloadManager getInstance(){
        if(instance == null){
            instance = new TSDownloadManager();
            hashMap = new HashMap<>();
        }
        return instance;
    }

    public void AddDownloadTask(VideoDetailBean videoDetailBean) {
        // handle video downloading
        DownloadM3U8(videoDetailBean);
    }

    //allow ts type video download
    public void DownloadM3U8(VideoDetailBean videoDetailBean) {
        // These stay empty and null unless a quality entry is matched below; either one unset ends
        // the method at the no-ft-fits log.
        String downloadUrl = "";
        File videoFileDir = null;

        List<VideoDetailBean.FtBean> ftBeanList = videoDetailBean.getFt();
        if (ftBeanList != null) {
            final int id = videoDetailBean.getId();
            String videoSaveDir = Const.videoSaveDir.getAbsolutePath();
            // Only case 0 registers a new download item through addOneDownloadItemInDB; cases 1
            // and 2 reuse the quality already recorded for this id, and any other value matches
            // nothing.
            int ftType = DBHelper.getInstance().queryVideoFtTypeFromDB(id);
            switch (ftType) {
                case 0://无缓存
                    // With one entry, HIGH goes to folder 1 and LOW to folder 2. With several, the
                    // first HIGH wins through the break, so [SUPER, HIGH, LOW] picks HIGH and a
                    // list without HIGH picks nothing.
                    if (ftBeanList.size() == 1) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(0);
                        if (ftBean != null) {
                            downloadUrl = ftBean.getPlayUrl();
                            if (ftBean.getType().equals("HIGH")) {
                                videoFileDir = new File(String.format("%s/%d/%d", videoSaveDir, id, ftBean.getType().equals("HIGH") ? (short) 1 : (short) 2));
                                VideoPresenter.getInstance().addOneDownloadItemInDB(videoDetailBean, (short) 1);
                            }else if(ftBean.getType().equals("LOW")){
                                videoFileDir = new File(String.format("%s/%d/%d", videoSaveDir, id, ftBean.getType().equals("HIGH") ? (short) 1 : (short) 2));
                                VideoPresenter.getInstance().addOneDownloadItemInDB(videoDetailBean, (short) 2);
                            }
                        }else return;
                    }else{
                        for(int i = 0; i < ftBeanList.size(); i++) {
                            VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                            if (ftBean != null && ftBean.getType().equals("HIGH")) {
                                downloadUrl = ftBean.getPlayUrl();
                                videoFileDir = new File(String.format("%s/%d/%d", videoSaveDir, id, ((short) 1)));
                                VideoPresenter.getInstance().addOneDownloadItemInDB(videoDetailBean, (short) 1);
                                break;
                            }
                        }
                    }
                    break;
                case 1://已缓存ft == high
                    // No break in this loop, so if the list held two matching entries the last one
                    // would set the URL.
                    for(int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            downloadUrl = ftBean.getPlayUrl();
                            videoFileDir = new File(String.format("%s/%d/%d", videoSaveDir, id, ((short) 1)));
                        }
                    }
                    break;
                case 2://已缓存ft == low
                    for(int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("LOW")) {
                            downloadUrl = ftBean.getPlayUrl();
                            videoFileDir = new File(String.format("%s/%d/%d", videoSaveDir, id, ((short) 2)));
                        }
                    }
                    break;
                default:
                    break;
            }

            if (videoFileDir != null && !downloadUrl.isEmpty()) {
                if (!videoFileDir.exists()) {
                    videoFileDir.mkdirs();
                }
                String saveDir = videoFileDir.getAbsolutePath();
                // For a play URL ending in /v/index.m3u8 the playlist is saved as
                // <saveDir>/index.m3u8, and the URL up to /v becomes the prefix that segment URIs
                // are appended to.
                final String fullSavePath = saveDir + "/" + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1);

                // Put before starting the fetch so the callbacks and parseM3U8 can find the task
                // by id.
                hashMap.put(id, new TSDownloadTask(saveDir, downloadUrl.substring(0, downloadUrl.lastIndexOf("/")), videoDetailBean));

                // check if m3u8 exist,prevent from downloading it again, wasting time and bandwidth
                if(FileHelper.isFileAlreadyExist(fullSavePath)){
                    parseM3U8(fullSavePath, id);
                }else {
                    //开始下载m3u8文件
                    DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback = new DownloadManager.OnFileDownloadCallback<Void>() {
                        @Override
                        public void onProgressChange(long fileSize, long downloadedSize) {
                        }

                        @Override
                        public void onSuccess(Void response) {
                            parseM3U8(fullSavePath, id); //下载完成m3u8文件后，解析m3u8开始下载ts文件
                        }

                        @Override
                        public void onError(String errMsg) {
                            LogUtils.e(TAG, "DownloadM3U8 error" + errMsg);

                            // The entry is removed before reporting, so isDownloadTaskExist
                            // already returns false for this id when VideoPresenter hears of the
                            // error.
                            TSDownloadManager.TSDownloadTask ds = hashMap.get(id);
                            hashMap.remove(id);
                            if(ds != null) {
                                VideoDetailBean vdb = ds.getVideoDetailBean();
                                VideoPresenter.getInstance().onDownloadError(vdb, errMsg);
                            }
                        }

                        @Override
                        public void onDownloadPause(long fileSize, long downloadedSize) {
                            // Pausing keeps the entry, so resumeDownload can still reach the
                            // stored DownloadTask.
                            TSDownloadManager.TSDownloadTask ds = hashMap.get(id);
                            if(ds != null) {
                                VideoDetailBean vdb = ds.getVideoDetailBean();
                                VideoPresenter.getInstance().onDownloadPause(vdb);
                            }
                        }

                        @Override
                        public void onDownloadBegin(long fileSize, long downloadedSize) {
                            TSDownloadManager.TSDownloadTask ds = hashMap.get(id);
                            if(ds != null) {
                                VideoDetailBean vdb = ds.getVideoDetailBean();
                                VideoPresenter.getInstance().onDownloadBegin(vdb);
                            }
                        }
                    };

                    // Stored so pauseDownload and resumeDownload can act on the playlist fetch;
                    // each segment's task replaces it later.
                    final DownloadTask downloadTask = DownloadManager.getInstance().DownloadFile(fullSavePath, downloadUrl, onFileDownloadCallback);
                    TSDownloadTask ds = hashMap.get(id);
                    if (ds != null) {
                        ds.setDownloadTask(downloadTask);
                    }
                }
            } else {
                LogUtils.e(TAG, "DownloadM3U8 no ft fits");
            }
        }
    }

    /**
     * 解析m3u8文件，得到ts列表后开始下载ts文件
     **/
    private void parseM3U8(String fullSavePath, int id) {
        // An unreadable file or a parse error is reported and drops the task. A playlist without
        // media tracks ends here silently. No error is reported and the task stays in the map.
        Playlist playlist = null;
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullSavePath);

            // Reads the saved file as an EXT_M3U playlist in UTF-8, using the library's lenient
            // parsing mode.
            final PlaylistParser parser = new PlaylistParser(inputStream, Format.EXT_M3U, Encoding.UTF_8,
                    ParsingMode.LENIENT);
            playlist = parser.parse();

        } catch (Exception e){
            e.printStackTrace();
            // playlist stays null after a failure, so the steps below fall through without
            // touching the removed task.
            TSDownloadTask ds = hashMap.remove(id);
            if (ds != null) {
                VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), e.toString());
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        MediaPlaylist mediaPlaylist = null;
        if (playlist != null && playlist.hasMediaPlaylist()) {
            mediaPlaylist = playlist.getMediaPlaylist();
        }

        List<TrackData> trackData = null;
        if (mediaPlaylist != null && mediaPlaylist.hasTracks()) {
            trackData = mediaPlaylist.getTracks();
        }

        if (trackData != null) {
            TSDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                ds.setTrackData(trackData);
                DownloadTSFile(id);//解析m3u8完成后，开始下载ts视频文件
            }
        }
    }

    /**
     * ts index文件解析完成后，下载ts视频文件
     **/
    public void DownloadTSFile(final int id) {
        // Downloads the segment at the task's current index. Each finished or already present
        // segment goes to DownloadTSFileHelper, which calls back here for the next one, so
        // segments are fetched one at a time in playlist order.
        final TSDownloadTask ds = hashMap.get(id);
        if (ds != null) {
            // Both values depend on downloadCompleteUriCount: for prefix P and track URI seg3.ts
            // they are P/seg3.ts and <rootSaveDir>/seg3.ts.
            String downloadUrl = ds.getDownloadUri();
            String savePath = ds.getFullSavePath();

            // Track URIs come from the downloaded playlist and are joined into the save path, so a
            // URI like ../x.ts would land outside rootSaveDir; that ends the whole video download
            // with an error.
            if (!ds.isSavePathInRootSaveDir()) {
                String errMsg = "ts save path is outside of save dir: " + savePath;
                LogUtils.e(TAG, "DownloadTSFile error" + errMsg);
                VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), errMsg);
                hashMap.remove(id);
                return;
            }

            // check if ts exist
            if(FileHelper.isFileAlreadyExist(savePath)){
                // Skips ahead over segments already on disk without downloading them or reporting
                // progress for them.
                DownloadTSFileHelper(id, true);
            }else {
                DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback = new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onProgressChange(long fileSize, long downloadedSize) {
                        // Adds the reported fileSize once per segment, on its first progress
                        // callback. With 1000 stored bytes and a 500-byte segment, the total reads
                        // 1500 as soon as that segment starts.
                        if(!ds.fileSizeSaved){
                            ds.addDownloadedSize(fileSize);
                            ds.fileSizeSaved = true;
                        }
                    }

                    @Override
                    public void onSuccess(Void response) {
                        DownloadTSFileHelper(id, false);
                    }

                    @Override
                    public void onError(String errMsg) {
                        LogUtils.e(TAG, "DownloadTSFile error" + errMsg);
                        VideoPresenter.getInstance().onDownloadError(ds.getVideoDetailBean(), errMsg);
                        // The entry is dropped, so pause and resume for this id no longer find a
                        // task.
                        hashMap.remove(id);
                    }

                    @Override
                    public void onDownloadPause(long fileSize, long downloadedSize) {
                        VideoPresenter.getInstance().onDownloadPause(ds.getVideoDetailBean());
                    }
                };

                final DownloadTask downloadTask = DownloadManager.getInstance().DownloadFile(savePath, downloadUrl, onFileDownloadCallback);
                // Replaces the previous DownloadTask, so pause and resume act on the segment now
                // in flight.
                ds.setDownloadTask(downloadTask);
            }
        }
    }

    /**
     * Advances the segment index and decides what comes next. Tracing five segments with 0 to 2 on
     * disk: the call with true counts 0, 1 and 2 and stops at missing 3. Segment 3 is downloaded,
     * and the call with false counts it. Segment 4 goes the same way. At count 5 the video is
     * reported done and removed.
     */
    private void DownloadTSFileHelper(int id, boolean isFileAlreadyExist){

        final TSDownloadTask ds = hashMap.get(id);

        if( ds != null) {
            if(isFileAlreadyExist){
                LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", isFileAlreadyExist: " + isFileAlreadyExist);
                // Counts only a run of consecutive present files from the current index; the first
                // missing one stops the loop and is downloaded next.
                while (ds.isMoreUriToDownload()) {

                    String savePath = ds.getFullSavePath();
                    if(FileHelper.isFileAlreadyExist(savePath)){
                        LogUtils.d(TAG, "DownloadTSFileHelper id is " + id + ", increaseDownloadCompleteUriCount: " + ds.downloadCompleteUriCount);
                        ds.increaseDownloadCompleteUriCount();
                    }else break;
                }
            }else ds.increaseDownloadCompleteUriCount();//下载完成一个ts文件

            if (ds.isMoreUriToDownload()) {//需要下载下一个ts文件
                // Cleared so the next segment's size is added once in onProgressChange.
                ds.fileSizeSaved = false;
                // Progress is reported only after a real download, not after skipping existing
                // files.
                if(!isFileAlreadyExist)VideoPresenter.getInstance().onDownloadProgressChange(ds.getVideoDetailBean(), ds.getDownloadedSize());
                DownloadTSFile(id);
            } else {//该视频所有ts文件下载完成
                VideoPresenter.getInstance().onDownloadSuccess(ds.getVideoDetailBean());
                hashMap.remove(id);
            }
        }
    }

    /**
     * Per-video download state kept in the map. downloadCompleteUriCount is both the number of
     * finished segments and the index of the next one. downloadedSize starts from the total stored
     * in the DB for this id and grows as segments start.
     */
    private class TSDownloadTask {
        private List<TrackData> downloadUriList;
        private int downloadCompleteUriCount = 0;
        private DownloadTask downloadTask;
        private long downloadedSize;
        private String rootSaveDir;
        private String downloadUrlPrefix;
        private VideoDetailBean videoDetailBean;
        public boolean fileSizeSaved;

        public TSDownloadTask(String rootSaveDir, String downloadUrlPrefix, VideoDetailBean videoDetailBean){
            downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoDetailBean.getId());
            fileSizeSaved = false;
            this.rootSaveDir = rootSaveDir;
            this.downloadUrlPrefix = downloadUrlPrefix;
            this.videoDetailBean = videoDetailBean;
        }

        public boolean isMoreUriToDownload(){
            // Requires setTrackData first; the != test means the count must only be raised through
            // the completion paths, which stop at the list size.
            return downloadCompleteUriCount != downloadUriList.size();
        }

        public void increaseDownloadCompleteUriCount(){
            ++downloadCompleteUriCount;
        }

        public void setTrackData(List trackData){
            this.downloadUriList = trackData;
        }

        public void setDownloadTask(DownloadTask downloadTask){
            this.downloadTask = downloadTask;
        }

        public DownloadTask getDownloadTask(){
            return this.downloadTask;
        }

        public void addDownloadedSize(long downloadedSize){
            this.downloadedSize += downloadedSize;
        }

        public long getDownloadedSize(){
            return downloadedSize;
        }

        public VideoDetailBean getVideoDetailBean(){
            return videoDetailBean;
        }


        public String getDownloadUri(){
            // Valid only while the count is below the list size, that is while isMoreUriToDownload
            // is true.
            return downloadUrlPrefix + "/"+ downloadUriList.get(downloadCompleteUriCount).getUri();
        }

        public String getFullSavePath(){
            return rootSaveDir + "/" + downloadUriList.get(downloadCompleteUriCount).getUri();
        }

        private boolean isSavePathInRootSaveDir(){
            try {
                String root = new File(rootSaveDir).getCanonicalPath();
                String path = new File(getFullSavePath()).getCanonicalPath();
                // The trailing separator keeps a sibling folder from passing: with root /d/42/1, a
                // path /d/42/1x/a.ts shares the text prefix but fails the check. A
                // canonicalization failure counts as outside.
                return path.startsWith(root + File.separator);
            } catch (IOException e) {
                return false;
            }
        }    }

    // 判断是否正在下载该视频文件
    public boolean isDownloadTaskExist(int id){
        // True from the moment DownloadM3U8 puts the task until success or a reported error
        // removes it.
        return hashMap.get(id) != null;
    }

    /**
     * Acts on whichever download the task last stored, the playlist fetch or the current segment;
     * an id with no task, or a task with no DownloadTask yet, is ignored.
     */
    public void pauseDownload(int id){
        if(hashMap != null) {
            TSDownloadTask ds = hashMap.get(id);
            if(ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                if(downloadTask != null) downloadTask.pause();
            }
        }
    }

    public void resumeDownload(int id){
        if(hashMap != null) {
            TSDownloadTask ds = hashMap.get(id);
            if(ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                if(downloadTask != null) downloadTask.resume();
            }
        }
    }

}
