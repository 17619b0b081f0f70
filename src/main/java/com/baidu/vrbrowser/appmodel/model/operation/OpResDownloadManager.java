/*
 * Downloads the resource files for operation entries, keyed by op id, through the shared
 * DownloadManager. downloadOpRes derives a save directory and file path from the entry's config
 * URL and records an OpResDownloadTask in the static map. It then downloads that file unless it
 * already exists. For the two video show styles the file is parsed as an M3U8 playlist, and its
 * segments are fetched one at a time by DownloadTSFile and DownloadTSFileHelper. The map is the
 * shared state: entries are added when a download is started or queued and dropped on success or
 * error, and while more than 5 downloads run, new or resumed entries are marked WAITING until
 * downloadWaitingTask starts one.
 */
package com.baidu.vrbrowser.appmodel.model.operation;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.appmodel.constant.AppModelConst;
import com.baidu.vrbrowser.common.bean.OperationInfoBean;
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
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OpResDownloadManager {

    private static final String TAG = "OperationManager";

    private static OpResDownloadManager instance;
    /**
     * Static and created only inside getInstance, so it stays null until the first getInstance
     * call; most methods check it for null for that reason. A key is present while its op is
     * downloading, waiting, paused, or was found already on disk.
     */
    private static HashMap<Integer, OpResDownloadTask> hashMap;

    /**
     * One listener at a time; a later set replaces it, and null turns every callback off.
     */
    private opResDownLoadListener opResDownloadListener = null;

    private OpResDownloadManager() {

    }

    /**
     * Creates the instance and the map together on the first call only, so later calls reuse both.
     */
    public static OpResDownloadManager getInstance() {

        if (instance == null) {

            instance = new OpResDownloadManager();
            hashMap = new HashMap<Integer, OpResDownloadTask>();

        }

        return (instance);
    }

    public void setOpResDownLoadListener(opResDownLoadListener listener) {

        this.opResDownloadListener = listener;
    }

    /**
     * Same count the 5-download limit in this class is checked against.
     */
    public int getDownloadingNumber() {

        return (DownloadManager.getInstance().getNumDownloadingTask());
    }


    /**
     * An op id already in the map is ignored. Below the limit the download starts at once;
     * otherwise only a WAITING entry with no DownloadTask is stored. resumeDownload skips WAITING
     * entries, so only downloadWaitingTask later starts it, through downloadOpRes.
     */
    public void addDownloadTask(OperationInfoBean operationInfoBean) {

        if (hashMap != null) {

            OpResDownloadTask ds = hashMap.get(operationInfoBean.getOpid());
            if (ds == null) {

                int downloadNumber = DownloadManager.getInstance().getNumDownloadingTask();
                LogUtils.d(TAG, "addDownloadTask downloadNumber:" + downloadNumber);
                // The limit is inclusive: with 5 running a sixth starts, with 6 running the entry
                // is queued.
                if (downloadNumber <= 5) {
                    downloadOpRes(operationInfoBean);
                } else {


                    int iop_id = operationInfoBean.getOpid();

                    StringBuilder fullSavePathTmp = new StringBuilder();
                    StringBuilder downloadUrl = new StringBuilder();
                    StringBuilder saveDir = new StringBuilder();

                    // Run only to get the save directory and URL prefix for the queued entry;
                    // mkDir is true, so the directory is created even though nothing is downloaded
                    // yet.
                    getOpResPath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, true);

                    if (opResDownloadListener != null) {
                        opResDownloadListener.onDownloadPrepared(operationInfoBean);
                    }

                    if (downloadUrl.indexOf("/") != -1) {
                        hashMap.put(iop_id, (new OpResDownloadTask(saveDir.toString(), downloadUrl.substring(0, downloadUrl.lastIndexOf("/")), operationInfoBean)));
                        hashMap.get(operationInfoBean.getOpid()).setTaskStatus(OpResDownloadTask.TASK_STATUS_WAITING);
                    }
                }
            }
        }


    }

    /**
     * Stays true after a pause and after an existing file was found, because those paths keep the
     * entry.
     */
    public boolean isDownloadTaskExist(int opid) {

        return (hashMap.get(opid) != null);
    }

    /**
     * Entries with no DownloadTask, such as ones queued by addDownloadTask, are left alone.
     * downloadWaitingTask runs before the pause, while this download still counts as running, so a
     * waiting entry starts only if the count is already 5 or fewer.
     */
    public void pauseDownload(int opId) {

        if (hashMap != null) {

            OpResDownloadTask ds = hashMap.get(opId);

            if (ds != null) {
                DownloadTask downloadTask = ds.getDownloadTask();
                if (downloadTask != null) {
                    downloadWaitingTask();
                    ds.pauseDownTask();
                }
            }
        }
    }

    /**
     * Acts only on READY or STOPED entries. With checkDownloadIn4G true, the entry's rule must
     * allow 4G download; false skips that check. An entry with a DownloadTask is resumed or, above
     * the limit, marked WAITING. One without a DownloadTask is restarted through downloadOpRes,
     * which does not check the limit.
     */
    public void resumeDownload(int opId, boolean checkDownloadIn4G) {

        LogUtils.d(TAG, "resumeDownload opId:" + opId + " checkDownloadIn4G:" + checkDownloadIn4G);
        if (hashMap != null) {

            OpResDownloadTask ds = hashMap.get(opId);

            if (ds != null) {
                short status = ds.getTaskStatus();
                LogUtils.d(TAG, "resumeDownload opId:" + opId + " status:" + status);
                if (status != OpResDownloadTask.TASK_STATUS_DOWNLOADING && status != OpResDownloadTask.TASK_STATUS_WAITING) {
                    boolean bDownloadIn4G = ds.getOperationInfoBean().getRule().getDownloadIn4G();
                    LogUtils.d(TAG, "resumeDownload opId:" + opId + " bDownloadIn4G:" + bDownloadIn4G);
                    if (!checkDownloadIn4G || bDownloadIn4G) {

                        int downloadNumber = DownloadManager.getInstance().getNumDownloadingTask();
                        LogUtils.d(TAG, "resumeDownload opId:"+opId + " downloadNumber:" + downloadNumber);
                        DownloadTask downloadTask = ds.getDownloadTask();
                        if (downloadTask != null) {
                            // E.g. with 6 running the paused task stays paused, and
                            // downloadWaitingTask later resumes it.
                            if (downloadNumber > 5) {
                                ds.setTaskStatus(OpResDownloadTask.TASK_STATUS_WAITING);
                                LogUtils.d(TAG, "resumeDownload opId:"+opId + " setTaskStatus:WAITING");
                            } else {
                                ds.resumeDownTask();
                                LogUtils.d(TAG, "resumeDownload opId:"+opId + " resumeDownTask");
                            }

                        } else {

                            downloadOpRes(ds.getOperationInfoBean());
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies resumeDownload with the same flag to every op id currently in the map.
     */
    public void resumeAllDownload( boolean checkDownloadIn4G) {

        for (Integer opId : hashMap.keySet()) {
            resumeDownload(opId, checkDownloadIn4G);
        }
    }

    /**
     * Starts at once without checking the limit. It replaces any map entry for the op id with a
     * fresh task whose segment count is zero. If the target file exists, no download runs: video
     * entries are parsed at once, and other entries keep their map entry and get no success
     * callback.
     */
    public void downloadOpRes(final OperationInfoBean operationInfoBean) {

        final int id = operationInfoBean.getOpid();

        final StringBuilder fullSavePathTmp = new StringBuilder();
        StringBuilder downloadUrl = new StringBuilder();
        StringBuilder saveDir = new StringBuilder();

        getOpResPath(operationInfoBean, saveDir, fullSavePathTmp, downloadUrl, true);

        if (opResDownloadListener != null) {
            opResDownloadListener.onDownloadPrepared(operationInfoBean);
        }

        if (downloadUrl.indexOf("/") != -1) {
            hashMap.put(id, (new OpResDownloadTask(saveDir.toString(), downloadUrl.substring(0, downloadUrl.lastIndexOf("/")), operationInfoBean)));
            final StringBuilder fullSavePath = fullSavePathTmp;

            // Mere existence of the file counts as a finished download; its size or content is not
            // checked here.
            if (FileHelper.isFileAlreadyExist(fullSavePath.toString())) {

                if (isOperationNeedVideoRes(operationInfoBean)) {
                    parseM3U8(fullSavePath.toString(), operationInfoBean.getOpid());
                }

            } else {

                DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback = new DownloadManager.OnFileDownloadCallback<Void>() {
                    @Override
                    public void onSuccess(Void response) {

                        if (isOperationNeedVideoRes(operationInfoBean)) {
                            LogUtils.d(TAG, "NeedVideoRes M3U8 download Success opId:"+id);
                            parseM3U8(fullSavePath.toString(), id);
                        } else {
                            LogUtils.d(TAG, "NoNeedVideoRes download Success opId:"+id);
                            OpResDownloadTask ds = hashMap.get(id);
                            hashMap.remove(id);

                            // The entry is removed even without a listener, but then
                            // downloadWaitingTask is not called, so no queued entry is started
                            // here.
                            if (ds != null && opResDownloadListener != null) {
                                downloadWaitingTask();
                                opResDownloadListener.onDownloadSuccess(ds.getOperationInfoBean());
                            }
                        }
                    }

                    @Override
                    public void onProgressChange(long total, long current) {
                    }

                    @Override
                    public void onError(String msg) {

                        LogUtils.e(TAG, "downloadOpRes error:" + msg+ " opId:"+id);

                        // A failed download drops the entry and does not call downloadWaitingTask.
                        OpResDownloadTask ds = hashMap.get(id);
                        hashMap.remove(id);
                        if (ds != null&& opResDownloadListener != null) {
                            opResDownloadListener.onDownloadError(ds.getOperationInfoBean(), msg);
                        }
                    }

                    @Override
                    public void onDownloadPause(long total, long current) {
                        LogUtils.w(TAG, "onDownloadPause opId:" + id);
                        // A pause keeps the entry, so resumeDownload can find its DownloadTask
                        // later.
                        OpResDownloadTask ds = hashMap.get(id);

                        if (ds != null&& opResDownloadListener != null) {
                            opResDownloadListener.onDownloadPause(ds.getOperationInfoBean());
                        }
                    }

                    @Override
                    public void onDownloadBegin(long total, long current) {
                        LogUtils.d(TAG, "onDownloadBegin opId:" + id);
                        OpResDownloadTask ds = hashMap.get(id);

                        if (ds != null&& opResDownloadListener != null) {
                            opResDownloadListener.onDownloadBegin(ds.getOperationInfoBean());
                        }
                    }

                };

                DownloadTask downloadTask = DownloadManager.getInstance()
                        .downloadFile(fullSavePath.toString(), downloadUrl.toString(),
                                onFileDownloadCallback);

                // setDownloadTask also marks the entry DOWNLOADING, which resumeDownload and
                // pauseDownload rely on.
                OpResDownloadTask ds = hashMap.get(id);
                if (ds != null) {
                    ds.setDownloadTask(downloadTask);
                }
            }
        } else {
            LogUtils.e(TAG,String.format("downloadOpRes error with invalid download url: %s", downloadUrl));
        }
    }

    /**
     * Appends to the three builders, so callers pass empty ones. For op id 12 and URL
     * ".../v/index.m3u8" it gives saveDir "<root>/12" and fullSavePath "<root>/12/index.m3u8".
     * With no slash in the URL, fullSavePath stays empty, but downloadUrl and saveDir are still
     * filled.
     */
    public void getOpResPath(OperationInfoBean operationInfoBean, StringBuilder saveDir, StringBuilder fullSavePath, StringBuilder downloadUrl, boolean mkDir) {

        int iop_id = operationInfoBean.getOpid();

        String path = UtilsConst.opResSaveDir.getAbsolutePath();

        downloadUrl.append(operationInfoBean.getDetailConfig().getUrl());

        File tsSaveDir = new File(String.format("%s/%d", path, iop_id));

        if (!tsSaveDir.exists() && mkDir) {
            tsSaveDir.mkdirs();
        }

        saveDir.append(tsSaveDir.getAbsolutePath());

        if (downloadUrl.indexOf("/") != -1) {

            fullSavePath.append(saveDir.toString() + "/"
                    + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1));

            LogUtils.d(TAG,String.format("getOpResPath fullSavePath: %s",fullSavePath.toString()));
        }else {
            LogUtils.e(TAG,String.format("getOpResPath error with invalid download url: %s", downloadUrl));
        }
    }

    /**
     * Any read or parse failure is caught, printed and reported as a download error, and the entry
     * is dropped. Segment downloading then starts only if the
     * playlist has a media playlist with tracks and the entry is still tracked; otherwise nothing
     * further happens and no listener call is made.
     */
    private void parseM3U8(String fullSavePath, int id) {

        Playlist playlist = null;
        MediaPlaylist mediaplayList = null;
        List<TrackData> trackData = null;

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(fullSavePath);
            // The whole file is read as UTF-8 extended M3U; lenient mode lets the parser accept
            // tags it does not strictly support.
            PlaylistParser playlistParser = new PlaylistParser(inputStream, Format.EXT_M3U,
                    Encoding.UTF_8, ParsingMode.LENIENT);
            playlist = playlistParser.parse();

        } catch (Exception e) {
            e.printStackTrace();
            OpResDownloadTask ds = hashMap.get(id);
            hashMap.remove(id);
            if (ds != null && opResDownloadListener != null) {
                opResDownloadListener.onDownloadError(ds.getOperationInfoBean(), String.valueOf(e));
            }
            return;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (playlist != null && playlist.hasMediaPlaylist()) {
            mediaplayList = playlist.getMediaPlaylist();
        }
        if (mediaplayList != null && mediaplayList.hasTracks()) {
            trackData = mediaplayList.getTracks();
        }
        if (trackData != null) {
            OpResDownloadTask ds = hashMap.get(id);
            if (ds != null) {
                // The fresh task from downloadOpRes has its segment count at zero, so fetching
                // starts with the first track.
                ds.setTrackData(trackData);
                DownloadTSFile(id);
            }

        }
    }

    /**
     * Handles the segment at the entry's current index, building its URL from the stored prefix
     * and its path from getFullSavePath. If that file exists, the helper is called with true to
     * skip it; otherwise it is downloaded, and success calls the helper with false. Each call
     * handles a single segment, so segments are fetched strictly one after another.
     */
    private void DownloadTSFile(final int id) {
        final OpResDownloadTask ds = hashMap.get(id);

        if (ds != null) {

            String downloadUrl = ds.getDownloadUri();
            String savePath = ds.getFullSavePath();

            if (FileHelper.isFileAlreadyExist(savePath)) {
                DownloadTSFileHelper(id,true);
            } else {
                DownloadManager.OnFileDownloadCallback<Void> onFileDownloadCallback = new DownloadManager.OnFileDownloadCallback<Void>() {

                    @Override
                    public void onSuccess(Void response) {

                        DownloadTSFileHelper(id,false);
                    }

                    @Override
                    public void onError(String msg) {

                        // A segment error drops the entry, and the remaining segments are not
                        // fetched.
                        LogUtils.e(TAG,"DownloadTSFile error:" + msg);
                        if (opResDownloadListener != null) {
                            opResDownloadListener.onDownloadError(ds.getOperationInfoBean(), msg);
                        }
                        hashMap.remove(id);

                    }

                    @Override
                    public void onProgressChange(long total, long current) {
                        // Set on the first progress report and reset by the helper before the next
                        // segment.
                        if (!ds.fileSizeSaved) {
                            ds.fileSizeSaved = true;
                        }
                    }

                    @Override
                    public void onDownloadPause(long total, long current) {

                        if (opResDownloadListener != null) {
                            opResDownloadListener.onDownloadPause(ds.getOperationInfoBean());
                        }
                    }
                };
                DownloadTask downloadTask = DownloadManager.getInstance().downloadFile(savePath,
                        downloadUrl, onFileDownloadCallback);
                // Each segment's task replaces the previous one, so pause and resume act on the
                // segment in flight.
                ds.setDownloadTask(downloadTask);
            }
        }
    }


    /**
     * With true, it counts the current segment and every following segment already on disk. With
     * false, it counts the one segment just downloaded. Example: 3 tracks with the first two on
     * disk; the loop stops at count 2, the third is downloaded, then the false call makes the
     * count 3 and the entry succeeds and is removed.
     */
    private void DownloadTSFileHelper (final int id, boolean isFileAlreadyExist){

            final OpResDownloadTask ds = hashMap.get(id);
            if (ds != null) {

                if (isFileAlreadyExist) {

                    LogUtils.d(TAG,"DownloadTSFileHelper opId:" + id + ", isFileAlreadyExist: " + isFileAlreadyExist);
                    // skip over segments that are already on disk
                    while (ds.isMoreUriToDownload()) {
                        String savePath = ds.getFullSavePath();
                        if (!FileHelper.isFileAlreadyExist(savePath)) {
                            break;
                        }
                        LogUtils.d(TAG,"DownloadTSFileHelper iopId:" + id + ", increaseDownloadCompleteUriCount: " + ds.getDownloadCompleteUriCount());
                        ds.increaseDownloadCompleteUriCount();
                    }
                } else {
                    ds.increaseDownloadCompleteUriCount();
                }

                if (ds.isMoreUriToDownload()) {

                    ds.fileSizeSaved = false;
                    // Progress is reported only after a real download, not after skipping files
                    // found on disk.
                    if (!isFileAlreadyExist && opResDownloadListener != null) {
                        opResDownloadListener.onDownloadProgressChange(ds.getOperationInfoBean());
                    }
                    DownloadTSFile(id);

                } else {

                    // The entry is removed whether or not a listener is set, but a waiting entry
                    // is started only when one is.
                    if (opResDownloadListener != null) {
                        downloadWaitingTask();
                        opResDownloadListener.onDownloadSuccess(ds.getOperationInfoBean());
                    }
                    hashMap.remove(id);
                }
            }
    }

    /**
     * Does nothing while more than 5 downloads are running, the limit that addDownloadTask and
     * resumeDownload queue at. It starts at most one WAITING entry: the first one found in HashMap
     * iteration order, which is not insertion order.
     */
    private void downloadWaitingTask() {

        if (DownloadManager.getInstance().getNumDownloadingTask() <= 5) {


            if (hashMap != null) {

                Iterator<Integer> iterator = hashMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer id = iterator.next();

                    OpResDownloadTask ds = hashMap.get(id);
                    if (ds != null) {
                        if (ds.getTaskStatus() == OpResDownloadTask.TASK_STATUS_WAITING) {
                            // A WAITING entry from resumeDownload has a paused DownloadTask and is
                            // resumed. One queued by addDownloadTask has none and is started from
                            // scratch by downloadOpRes. Each branch stops the loop at once, so the
                            // iterator is not advanced after downloadOpRes has altered the map.
                            DownloadTask downloadTask = ds.getDownloadTask();
                            if (downloadTask != null) {
                                ds.resumeDownTask();
                                break;
                            } else {
                                downloadOpRes(ds.getOperationInfoBean());
                                break;
                            }
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Only these two show styles have their downloaded file treated as an M3U8 playlist with
     * segments.
     */
    private boolean isOperationNeedVideoRes(OperationInfoBean operationInfoBean) {

        boolean result = false;

        if (operationInfoBean != null) {
            switch (operationInfoBean.getDetailConfig().getShowStyle()) {
                case AppModelConst.kAdvertisingTypeNormalVideo:
                case AppModelConst.kAdvertisingTypePanoramicVideo:
                    result = true;
            }
        }
        LogUtils.d(TAG,"isOperationNeedVideoRes opId:"+operationInfoBean.getOpid() + " result: " + result);

        return result;
    }

    public interface opResDownLoadListener {

        void onDownloadPrepared(OperationInfoBean operationInfoBean);

        void onDownloadBegin(OperationInfoBean operationInfoBean);

        /**
         * Fired once per op, after either the single file or the last segment is done.
         */
        void onDownloadSuccess(OperationInfoBean operationInfoBean);

        /**
         * Fired once per downloaded playlist segment, not per byte.
         */
        void onDownloadProgressChange(OperationInfoBean operationInfoBean);

        void onDownloadError(OperationInfoBean operationInfoBean, String msg);

        void onDownloadPause(OperationInfoBean operationInfoBean);
    }
}
