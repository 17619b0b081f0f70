/*
 * Acts as the one presenter behind the video screens. It pages video lists from the server through
 * DownloadManager, keeps them in memory, and hands them to tag fragments or, as JSON strings, to
 * the UnityActivity. It also drives offline caching, turning button taps and download callbacks
 * into a numeric status stored per video through DBHelper and shown by the cached-video view.
 * Views are held through weak references that are checked before each use, and paging offsets live
 * in fields that each request reads and advances. For tag pages, setupVideoTabHeadView must run
 * with both views first, since it creates the nine per-tag lists that later calls index.
 */
package com.baidu.vrbrowser.ui.video;

import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.Const;
import com.baidu.vrbrowser.bean.APIBean;
import com.baidu.vrbrowser.download.bean.APIObjectBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.constant.APIList;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser.ui.unity.UnityActivity;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.databasemanager.DBHelper;
import com.baidu.vrbrowser.utils.downloadmanager.DownloadManager;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The status codes written to the database follow how this class sets them: 1 while progress
 * arrives, 2 on success, 3 when paused or after a network error, 4 when a task must wait behind
 * three running downloads, and 5 after any other error. Status 0 is treated as having no download
 * at all.
 */
public class VideoPresenter implements VideoContract.Presenter {
    /**
     * getSimpleName on this class yields "VideoPresenter", which tags every log line.
     */
    private String TAG = getClass().getSimpleName();
    /**
     * Page size sent as the limit parameter on every list request. Offsets advance by the number
     * of items actually returned, not by this value.
     */
    private static final int limit = 20;

    /**
     * Created lazily on the first getInstance call and never cleared, so state in the fields below
     * lasts as long as the process.
     */
    private static VideoPresenter instance;

    //in unityactivity
    private UnityActivity unityActivity;
    /**
     * In-memory caches of every 3D and panoramic item fetched so far. Requests only append to
     * them, so their order follows the server's paging order.
     */
    private List<VideoDetailBean> videoVideodatas = new ArrayList<>();
    private List<VideoDetailBean> videoPanoramicdatas = new ArrayList<>();
    /**
     * Offset for the next page of each list, equal to how many items the matching list has
     * received. For example, after one full page of 20 the next request uses start=20.
     */
    private static int startVideoVideoPos = 0;
    private static int startVideoPanoramicPos = 0;

    /**
     * Held weakly so that the long-lived presenter does not by itself keep the tab views
     * reachable. Every use checks get() for null first.
     */
    private WeakReference<VideoContract.VideoPanoramicTagView> videoPanoramicTagFragment;
    private WeakReference<VideoContract.VideoPanoramicTagView> videoVideoTagFragment;
    /**
     * One weak entry per tag fragment, in tag order. Panoramic tags index this list with tagId
     * directly; 3D tags use tagId minus 6.
     */
    private List<WeakReference<VideoPanoramicTagFragmentBase>> videoPanoramicFragments;
    private List<WeakReference<VideoVideoTagFragmentBase>> videoVideoFragments;
    /**
     * Number of tag lists. Ids 0 to 5 belong to panoramic fragments and ids 6 to 8 to 3D
     * fragments, matching the nine slots of tagFragmentStartPos.
     */
    private final int VideoTagNum = 9;
    /**
     * Per-tag offset for the next page, indexed by tagId. A refresh resets it to the list size,
     * and a load advances it by the count returned.
     */
    private int[] tagFragmentStartPos = {0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Stays empty until initRequestData fills it with nine lists. Calling get(tagId) before that
     * throws IndexOutOfBoundsException.
     */
    private List<List<VideoDetailBean>> tagFragmentDatas = new ArrayList<List<VideoDetailBean>>();
    private WeakReference<VideoContract.VideoDetailPageView> mVideoDetailPageView;
    private WeakReference<VideoContract.VideoCachedView> mVideoCachedView;

    /**
     * Next start offset for the Unity tag lists, keyed by tagName followed directly by subTagName.
     * An entry appears only after loadNewVideoTagList succeeds while unityActivity is set.
     */
    HashMap<String, Integer> tagStartPosMap = new HashMap<>();

    private VideoPresenter() {
    }

    /**
     * Returns the shared presenter, creating it on the first call without any synchronization.
     */
    public static VideoPresenter getInstance() {
        if (instance == null) {
            instance = new VideoPresenter();
        }
        return instance;
    }

    /**
     * Appends nine empty lists, one per tag. A second call appends nine more, but tag ids 0 to 8
     * still resolve to the first nine.
     */
    public void initRequestData() {
        for(int idx = 0; idx < VideoTagNum; idx++) {
            List<VideoDetailBean> listData = new ArrayList<VideoDetailBean>();
            tagFragmentDatas.add(listData);
        }
    }

    /**
     * The per-tag lists are created only when both views are given. The weak references are
     * replaced on every call, even with null referents, and switchToFirstTabItem then does nothing
     * for that tab.
     */
    @Override
    public void setupVideoTabHeadView(VideoContract.VideoPanoramicTagView videoPanoramicTagView, VideoContract.VideoPanoramicTagView videoVideoTagView) {
        if (videoPanoramicTagView != null && videoVideoTagView != null) {
            initRequestData();
        }
        videoPanoramicTagFragment = new WeakReference<>(videoPanoramicTagView);
        videoVideoTagFragment = new WeakReference<>(videoVideoTagView);
    }
    @Override
    public void switchToFirstTabItem(int tabHeadId)
    {
        // Id 0 selects the panoramic tab and 1 the 3D tab; any other id is ignored.
        switch (tabHeadId) {
            case 0:
                if (videoPanoramicTagFragment != null && videoPanoramicTagFragment.get() != null)
                    videoPanoramicTagFragment.get().switchToFirstItem();
                break;
            case 1:
                if (videoVideoTagFragment != null && videoVideoTagFragment.get() != null)
                    videoVideoTagFragment.get().switchToFirstItem();
                break;
        }
    }
    @Override
    public void setVideoDetailPageView(VideoContract.VideoDetailPageView view) {
        mVideoDetailPageView = new WeakReference<>(view);
    }
    @Override
    public void setVideoCachedView(VideoContract.VideoCachedView view) {
        mVideoCachedView = new WeakReference<>(view);
    }

    /**
     * Held strongly, unlike the views. While it is null, fetched lists are still cached, but
     * nothing is pushed to Unity.
     */
    public void setUnityActivity(UnityActivity unityActivity) {
        this.unityActivity = unityActivity;
    }

    /**
     * Fetches a page when nothing is cached yet or no activity is set; otherwise it pushes the
     * cached list at once. With a null activity every call fetches the next page, because the
     * offset keeps advancing while nothing is delivered.
     */
    public void getPanoramicList() {
        if (videoPanoramicdatas == null || videoPanoramicdatas.isEmpty() || unityActivity == null) {
            setupVideoPanoramicFragmentData();
        } else {
            getPanoramicListHelper();
        }
    }

    public void getVideoList() {
        if (videoVideodatas == null || videoVideodatas.isEmpty() || unityActivity == null) {
            setupVideoVideoFragmentData();
        } else {
            getVideoListHelper();
        }
    }

    /**
     * Serializes the whole cached list with Gson, not just the latest page, so Unity receives the
     * full list each time.
     */
    public void getPanoramicListHelper() {
        Gson gson = new Gson();
        if (unityActivity != null)
            unityActivity.setPanoramicList(gson.toJson(videoPanoramicdatas));
    }

    public void getVideoListHelper() {
        Gson gson = new Gson();
        if (unityActivity != null)
            unityActivity.setVideoList(gson.toJson(videoVideodatas));
    }

    @Override
    public void start() {

    }

    /**
     * Requests the page at startVideoVideoPos. The first call sends start=0&limit=20; if 20 items
     * come back, the next sends start=20.
     */
    @Override
    public void setupVideoVideoFragmentData() {
        LogUtils.d(TAG, "setupVideoFragmentData");
        String downloadUrl = String.format("%s&start=%d&limit=%d", Const.videoVideoDownloadUrl, startVideoVideoPos, limit);
        DownloadManager.getInstance().DownloadAPI(downloadUrl, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {

                // A null response adds nothing and leaves the offset unchanged, yet the cached
                // list is still pushed. An empty response is pushed as well.
                if (response != null) {
                    videoVideodatas.addAll(response);
                }

                if (unityActivity!=null) getVideoListHelper();
                // Advancing by the returned size, for example from 0 to 20, keeps the next request
                // from fetching this page again.
                if (response != null) {
                    startVideoVideoPos = startVideoVideoPos + response.size();
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "DownloadJson onError" + error);
            }
        });
    }

    /**
     * Follows the same flow as setupVideoVideoFragmentData, but for the panoramic list, its offset
     * and its Unity setter.
     */
    @Override
    public void setupVideoPanoramicFragmentData() {
        LogUtils.d(TAG, "setupVideoPanoramicFragmentData");
        String downloadUrl = String.format("%s&start=%d&limit=%d", Const.videoPanoramicDownloadUrl, startVideoPanoramicPos, limit);
        DownloadManager.getInstance().DownloadAPI(downloadUrl, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                if (response != null) {
                    videoPanoramicdatas.addAll(response);
                }

                if (unityActivity!=null) getPanoramicListHelper();
                if (response != null) {
                    startVideoPanoramicPos = startVideoPanoramicPos + response.size();
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "DownloadJson onError" + error);
            }
        });
    }

    @Override
    public void refreshVideoData() {

    }
    @Override
    public void refreshPanoramicData() {

    }

    /**
     * Unlike the setup method, a null or empty page changes nothing and pushes nothing. Unity is
     * told only when notifyToUnity is true; with false the items are just cached for a later
     * getVideoList.
     */
    @Override
    public void loadMoreVideoData(boolean notifyToUnity) {
        String downloadUrl = String.format("%s&start=%d&limit=%d", Const.videoVideoDownloadUrl, startVideoVideoPos, limit);

        DownloadManager.getInstance().DownloadAPI(downloadUrl, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {

                if (response != null && !response.isEmpty()) {
                    videoVideodatas.addAll(response);
                    startVideoVideoPos = startVideoVideoPos + response.size();
                    if(notifyToUnity && unityActivity != null) {
                        getVideoListHelper();
                    }
                }
            }

            // Failures are dropped silently. The offset stays put, so the next call asks for the
            // same page again.
            @Override
            public void onError(String error) {
            }
        });
    }

    @Override
    public void loadMorePanoramicData(boolean notifyToUnity) {
        LogUtils.d(TAG, String.format("[VideoData] loadMorePanoramicData startVideoPanoramicPos=%d", startVideoPanoramicPos));
        String downloadUrl = String.format("%s&start=%d&limit=%d", Const.videoPanoramicDownloadUrl, startVideoPanoramicPos, limit);
        DownloadManager.getInstance().DownloadAPI(downloadUrl, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {

                // Only a non-empty page moves the offset, so repeated calls at the end of the list
                // keep requesting the same start value.
                if (response != null && !response.isEmpty()) {

                    if (response != null) {
                        videoPanoramicdatas.addAll(response);
                    }

                    startVideoPanoramicPos = startVideoPanoramicPos + response.size();
                    if (notifyToUnity && unityActivity != null) {
                        getPanoramicListHelper();
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.d(TAG, "loadMorePanoramicData onError: " + error);
            }
        });
    }

    /**
     * Builds the URL as the base plus "/" plus the id, so id 42 gives base/42. The presenter
     * supplies only onSuccess, so it does nothing to the detail page when the fetch fails.
     */
    @Override
    public void setupVideoDetailData(final long id) {
        LogUtils.d(TAG, "setupVideoDetailData");
        String downloadUrl = String.format("%s/%d", Const.videoListInfoDownloadUrl, id);
        DownloadManager.getInstance().DownloadAPIObject(downloadUrl, new TypeToken<APIObjectBean<VideoDetailBean>>() {
                }.getType(),
                new DownloadManager.OnObjectDownloadCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(VideoDetailBean response) {
                        // The detail view may have been collected by the time the download
                        // returns, hence the check on get().
                        if (mVideoDetailPageView != null && mVideoDetailPageView.get() != null) {
                            mVideoDetailPageView.get().updateDetailPageView(response);
                        }
                    }
                });
    }

    /**
     * Reads all cached videos and corrects the status of downloads whose task no longer exists. It
     * then reads the table again, so the view receives the corrected statuses rather than the
     * stale list.
     */
    @Override
    public void setupVideoCachedData() {
        LogUtils.d(TAG, "setupVideoCachedData for VideoCachedActivity");
        List<VideoInfo> cachedVideos = DBHelper.getInstance().getVideoInfoFromDB();

        for (int i = 0; i < cachedVideos.size(); i++) {
            LogUtils.d(TAG, String.format("[status debugging time 1]position %d initial status is %d", i, cachedVideos.get(i).getStatus()));
        }

        this.updateDBDownloadStatusBeforeDisplayCachedActivity(cachedVideos);

        // The re-read is needed because the correction writes through DBHelper and does not change
        // the VideoInfo objects already loaded.
        cachedVideos = DBHelper.getInstance().getVideoInfoFromDB();
        for (int i = 0; i < cachedVideos.size(); i++) {
            LogUtils.d(TAG, String.format("[status debugging  time 2]position %d initial status is %d", i, cachedVideos.get(i).getStatus()));
        }

        if (mVideoCachedView != null && mVideoCachedView.get() != null) {
            mVideoCachedView.get().setAdapter(cachedVideos);
        }
    }

    /**
     * Any nonzero stored status, including paused or error, counts as already queued. Only videos
     * with status 0, or no reachable DBHelper, get a new task.
     */
    @Override
    public void checkToDownloadVideo(VideoDetailBean detailBean)
    {
        int id = detailBean.getId();
        boolean inTask = this.IsVideoInDownloadTask(id);
        if(!inTask) {
            TSDownloadManager.getInstance().AddDownloadTask(detailBean);
        } else {
            LogUtils.d(TAG, "Video id " + Integer.toString(id) + " has been downloaded!");
        }
    }

    /**
     * Pauses the task first, then stores status 3 with whatever downloaded size is on record. The
     * (int) cast keeps only the low 32 bits, so sizes of 2^31 bytes or more are stored wrapped.
     */
    public void pauseCurrentDownloadTask(VideoDetailBean detailBean)
    {
        TSDownloadManager.getInstance().pauseDownload(detailBean.getId()); //pause current download task
        long downloadSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(detailBean.getId());
        Gson gson = new Gson();
        DBHelper.getInstance().updateVideoInfoToDB(detailBean.getId(), (short) 3,(int)downloadSize, gson.toJson(detailBean), true);
    }

    /**
     * Resumes the task but still writes status 3. OnCachedItemBtnStatusClicked overwrites that
     * afterwards with the status it chose.
     */
    public void resumeCurrentDownloadTask(VideoDetailBean detailBean)
    {
        TSDownloadManager.getInstance().resumeDownload(detailBean.getId()); //resume current task
        if(resumedTaskShouldBeWaiting()) {
        }
        Gson gson = new Gson();
        long downloadSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(detailBean.getId());
        DBHelper.getInstance().updateVideoInfoToDB(detailBean.getId(), (short) 3, (int)downloadSize, gson.toJson(detailBean), true);
    }

    /**
     * Returns true once three or more file downloads are running: 3 running gives true and 2 gives
     * false. Callers then use status 4 (waiting) instead of 1.
     */
    public boolean resumedTaskShouldBeWaiting()
    {
        boolean bRes = false;
        int downloadingTskCnt =  DownloadManager.getInstance().getNumDownloadingTask();

        String formatLog = String.format("[status debugging]current file downloading task count is %d", downloadingTskCnt);
        LogUtils.d(TAG, formatLog);

        if(downloadingTskCnt >= 3) {
            bRes = true;
        }
        return bRes;
    }

    /**
     * Treats a tap on a cached item's button as a status transition. It reads the stored status,
     * acts on the task and the view, and always writes newBtnStatus back after the switch.
     */
    @Override
    public void OnCachedItemBtnStatusClicked(VideoDetailBean detailBean)
    {
        short newBtnStatus = 0;
        Gson gson = new Gson();
        int currentStatus =DBHelper.getInstance().queryVideoStatusFromDB(detailBean.getId());

        // recreate the download task if it no longer exists
        boolean exist = TSDownloadManager.getInstance().isDownloadTaskExist(detailBean.getId());
        // A paused row can outlive its task, for example after setupVideoCachedData rewrote it to
        // 3. Re-adding the task here gives the resume in case 3 a task to act on.
        if (!exist && currentStatus == 3) {
            TSDownloadManager.getInstance().AddDownloadTask(detailBean);
        }

        // Both sizes are read before the switch, so the view gets the values from before any pause
        // or reset.
        long fileSize = this.getFileSize(detailBean);
        long downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(detailBean.getId());
        switch (currentStatus) {
            // With status 0 nothing happens and newBtnStatus stays 0, which the final write
            // stores. Any status outside 0 to 5 also ends up as 0.
            case 0:
                //TODO: handle this case
                LogUtils.d(TAG, "current video download status is Const.VIDEOSTATUS_DEFAULT");
                break;

            // A downloading item becomes paused. pauseCurrentDownloadTask already writes 3, and
            // the final write repeats it.
            case 1:
                //pause branch
                this.pauseCurrentDownloadTask(detailBean);
                newBtnStatus = 3;
                if (mVideoCachedView != null && mVideoCachedView.get() != null) {
                    mVideoCachedView.get().setDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }
                break;

            // A finished video opens in Unity and keeps status 2.
            case 2:
                //switch to unity activity
                if (mVideoCachedView != null && mVideoCachedView.get() != null) {
                    mVideoCachedView.get().switchToUnityActivity(detailBean);
                }
                newBtnStatus = 2;
                break;

            // With three or more tasks running the item shows waiting (4); otherwise it shows
            // downloading (1). The resume call writes 3, so the update after the switch is what
            // leaves 4 or 1 in the database.
            case 3:
                if(resumedTaskShouldBeWaiting()) {
                   //waiting branch
                    newBtnStatus = 4;
                } else {
                    // normal resume
                    newBtnStatus = 1;
                }

                if (mVideoCachedView != null && mVideoCachedView.get() != null) {
                    mVideoCachedView.get().setDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }

                this.resumeCurrentDownloadTask(detailBean);
                break;

            // A waiting item is paused the same way as a downloading one.
            case 4:
                this.pauseCurrentDownloadTask(detailBean);
                newBtnStatus = 3;
                if (mVideoCachedView != null && mVideoCachedView.get() != null) {
                    mVideoCachedView.get().setDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }
                break;

            // After an error, a fresh task is added and the view shows zero downloaded.
            // onDownloadError already reset the stored size to 0 when it set 5, so the final write
            // normally stores 0 too.
            case 5:

                LogUtils.d(TAG, "[Test] current status is VIDEOSTATUS_ERROR, add new download task");
                TSDownloadManager.getInstance().AddDownloadTask(detailBean);
                newBtnStatus = 1;

                if (mVideoCachedView != null && mVideoCachedView.get() != null) {
                    mVideoCachedView.get().setDownloadStatus(detailBean.getId(), newBtnStatus, fileSize, 0L);
                }
                break;
        }
        // update to database
        DBHelper.getInstance().updateVideoInfoToDB(detailBean.getId(), newBtnStatus,(int)downloadedSize, gson.toJson(detailBean), true);
    }

    /**
     * Marks the video paused with zero downloaded, without touching any task.
     */
    @Override
    public void updateVideoStatusInNonWifiScene(VideoDetailBean detailBean)
    {
        Gson gson = new Gson();
        DBHelper.getInstance().updateVideoInfoToDB(detailBean.getId(), (short) 3, 0L, gson.toJson(detailBean), true);
    }

    /**
     * Returns false both when DBHelper is unavailable and when the stored status is 0.
     */
    private boolean IsVideoInDownloadTask(int id) {
        boolean bRes = false;
        DBHelper dbHelper = DBHelper.getInstance();
        if(dbHelper == null) {
            LogUtils.d(TAG, "dbHelper is null in IsVideoInDownloadTask");
        } else {
            int status = dbHelper.queryVideoStatusFromDB(id);
            if(status != 0) {
                bRes = true;
            }
        }

        return bRes;
    }

    /**
     * Inserts the first row for a new download: waiting (4) when three tasks already run,
     * otherwise downloading (1). The stored ftType is what getFileSize later uses to pick a file
     * entry.
     */
    public void addOneDownloadItemInDB(VideoDetailBean detailBean, short ftType) {
        DBHelper dbHelper = DBHelper.getInstance();
        if(dbHelper == null) {
            LogUtils.d(TAG, "dbHelper is null in addOneDownloadItemInDB");
        } else {
            Gson gson = new Gson();
            int status = resumedTaskShouldBeWaiting()? 4: 1;
            LogUtils.d(TAG,"[status debugging] add one item, status is " + Integer.toString(status));
            dbHelper.insertVideoInfoToDB(detailBean.getId(), (short)status, ftType,  gson.toJson(detailBean), false);
        }
    }

    /**
     * Removes a video in three steps: its database row, then the local file named by its id, then
     * the DownloadManager task for url. The id is cast to int before it becomes the file name.
     */
    @Override
    public void deleteOneDbItem(long id, final String url) {
        DBHelper dbHelper = DBHelper.getInstance();
        if(dbHelper == null) {
            LogUtils.d(TAG, "dbHelper is null in deleteOneDbItem");
        } else {
            //delete db record
            dbHelper.deleteVideoInfoFromDB(id, true);
            //delete local file
            FileHelper.deleteFile(0, Integer.toString((int)id));
            //delete from download task
            DownloadManager.getInstance().discardDownloadTask(url);
        }
    }

    /**
     * Rows stored as downloading (1) or waiting (4) whose task has vanished are rewritten as
     * paused (3) with their recorded size, so the list never shows progress for a task that is not
     * running. Rows whose JSON yields a null bean are left unchanged.
     */
    private void updateDBDownloadStatusBeforeDisplayCachedActivity(List<VideoInfo> allVideoInfos)
    {
        for(int idx = 0; idx < allVideoInfos.size();idx++) {
            int status = allVideoInfos.get(idx).getStatus();
            if(status == 1 ||status == 4 ) {
                Gson gson = new Gson();
                VideoDetailBean bean = gson.fromJson(allVideoInfos.get(idx).getJson(), VideoDetailBean.class);
                if(bean != null) {
                    boolean isTaskExist = TSDownloadManager.getInstance().isDownloadTaskExist(bean.getId());

                    if (!isTaskExist) {
                        // The update uses the row's own id, while the task check used the id
                        // inside the stored JSON.
                        long id = allVideoInfos.get(idx).getId();
                        long downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(id);
                        DBHelper.getInstance().updateVideoInfoToDB(id, (short) 3, (int) downloadedSize, gson.toJson(bean), true);
                    }
                }
            }
        }
    }
    /**
     * Error text containing "NetworkError" pauses the item (3) and keeps its partial file. Any
     * other error marks it 5, deletes the partial file and resets the size to 0.
     */
    public void onDownloadError(VideoDetailBean videoDetailBean, String error) {
        long fileSize = this.getFileSize(videoDetailBean);
        long downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoDetailBean.getId());

        final short status = error.contains("NetworkError")? (short) 3: (short) 5;

        LogUtils.d(TAG, String.format("onDownloadError new download status is %d", status));

        // The view is updated before the reset, so for status 5 it still shows the old downloaded
        // size while the database gets 0.
        if (mVideoCachedView != null && mVideoCachedView.get() != null) {
            mVideoCachedView.get().setDownloadStatus(videoDetailBean.getId(), status, fileSize, downloadedSize);
        }
        //delete file and reset downloadedSize when error status occurs
        if (status == 5) {
            // The file name is the video id in decimal, the same name deleteOneDbItem removes.
            FileHelper.deleteFile(0, Integer.toString(videoDetailBean.getId()));
            downloadedSize = 0;
        }
        Gson gson = new Gson();
        DBHelper.getInstance().updateVideoInfoToDB(videoDetailBean.getId(), status, (int)downloadedSize, gson.toJson(videoDetailBean), true);
    }

    /**
     * Each progress report writes status 1 and the new size to the view and to the database.
     */
    public void onDownloadProgressChange(VideoDetailBean videoDetailBean, long downloadedSize) {
        long fileSize = this.getFileSize(videoDetailBean);
        if (mVideoCachedView != null && mVideoCachedView.get() != null) {
            mVideoCachedView.get().setDownloadStatus(videoDetailBean.getId(), 1, fileSize, downloadedSize);
        }

        Gson gson = new Gson();
        // Unlike the other writes, this one passes the long size with no int cast.
        DBHelper.getInstance().updateVideoInfoToDB(videoDetailBean.getId(), (short) 1, downloadedSize, gson.toJson(videoDetailBean), true);

    }

    /**
     * Stores the full file size as the downloaded size, so the view receives equal downloaded and
     * total values.
     */
    public void onDownloadSuccess(VideoDetailBean videoDetailBean) {
        long fileSize = this.getFileSize(videoDetailBean);
        Gson gson = new Gson();
        DBHelper.getInstance().updateVideoInfoToDB(videoDetailBean.getId(), (short) 2, fileSize, gson.toJson(videoDetailBean), true);
        if (mVideoCachedView != null && mVideoCachedView.get() != null) {
            mVideoCachedView.get().setDownloadStatus(videoDetailBean.getId(), 2, fileSize, fileSize);
        }
    }

    /**
     * Records a pause that comes from the download side: status 3 with the stored size, then a
     * view update. The task itself is not paused here.
     */
    public void onDownloadPause(VideoDetailBean videoDetailBean) {
        long fileSize = this.getFileSize(videoDetailBean);
        long downloadedSize = DBHelper.getInstance().queryVideoDownloadedSizedFromDB(videoDetailBean.getId());
        Gson gson = new Gson();
        DBHelper.getInstance().updateVideoInfoToDB(videoDetailBean.getId(), (short) 3, (int)downloadedSize, gson.toJson(videoDetailBean), true);
        if (mVideoCachedView != null && mVideoCachedView.get() != null) {
            mVideoCachedView.get().setDownloadStatus(videoDetailBean.getId(), 3, fileSize, downloadedSize);
        }
    }
    public void onDownloadBegin(VideoDetailBean videoDetailBean) {

    }

    /**
     * When the network is available, notifies every live tag fragment of both kinds. With no
     * network nothing is sent.
     */
    public void onReceive() {
        if (NetworkHelper.isNetworkAvailable()) {
            if (videoPanoramicFragments != null) {
                for (WeakReference<VideoPanoramicTagFragmentBase> weakObj: videoPanoramicFragments) {
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().onNetworkConnectionSuccess();
                    }
                }
            }
            if (videoVideoFragments != null) {
                for (WeakReference<VideoVideoTagFragmentBase> weakObj: videoVideoFragments) {
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().onNetworkConnectionSuccess();
                    }
                }
            }
        }
    }

    /**
     * Reports one file entry's size, chosen by the ft type stored for the video. Type 0 takes the
     * only entry, or the first HIGH entry when there are several. Type 1 takes the last HIGH entry
     * and type 2 the last LOW entry. Any other type, a null list or no match gives 0. For example,
     * entries LOW "100" and HIGH "300" give 300 for types 0 and 1 and 100 for type 2.
     */
    @Override
    public long getFileSize(VideoDetailBean videoDetailBean) {
        long fileSize = 0;
        List<VideoDetailBean.FtBean> ftBeanList = videoDetailBean.getFt();
        if (ftBeanList != null) {
            int id = videoDetailBean.getId();

            switch (DBHelper.getInstance().queryVideoFtTypeFromDB(id)) {
                case 0:

                    // A single entry is used whatever its type.
                    if (ftBeanList.size() == 1) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(0);
                        if (ftBean != null) {
                            // A size string that is not a number makes Long.parseLong throw
                            // NumberFormatException.
                            fileSize = Long.parseLong(ftBean.getFileSize());
                        }
                    } else {
                        for (int i = 0; i < ftBeanList.size(); i++) {
                            VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                            if (ftBean != null && ftBean.getType().equals("HIGH")) {
                                fileSize = Long.parseLong(ftBean.getFileSize());
                                break;
                            }
                        }
                    }
                    break;

                case 1:
                    // There is no break here, so a later HIGH entry overrides an earlier one.
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            fileSize = Long.parseLong(ftBean.getFileSize());
                        }
                    }
                    break;

                case 2:
                    for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                        VideoDetailBean.FtBean ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("LOW")) {
                            fileSize = Long.parseLong(ftBean.getFileSize());
                        }
                    }
                    break;
            }
        }
        return fileSize;
    }

    /**
     * Wraps each fragment weakly in list order and hands it this presenter. A null list drops all
     * the references.
     */
    @Override
    public void setupVideoPanoramicTagFragment(List<VideoPanoramicTagFragmentBase> videoPanoramicTagFragments) {
        LogUtils.d(TAG, "setupVideoPanoramicTagFragment");
        if (videoPanoramicTagFragments != null) {
            videoPanoramicFragments = new ArrayList<>();
            for (VideoPanoramicTagFragmentBase obj : videoPanoramicTagFragments) {
                videoPanoramicFragments.add(new WeakReference(obj));
            }
            for (int idx = 0; idx <videoPanoramicFragments.size(); idx++) {
                WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(idx);
                if(weakObj != null && weakObj.get() != null) {
                    weakObj.get().setPresenter(this);
                }
            }
        } else {
            if (videoPanoramicFragments != null) {
                videoPanoramicFragments.clear();
                videoPanoramicFragments  = null;
            }
        }
    }
    @Override
    public void setupVideoVideoTagFragment(List<VideoVideoTagFragmentBase> videoVideoTagFragments) {
        LogUtils.d(TAG, "setupVideoMainData");
        if (videoVideoTagFragments != null) {
            videoVideoFragments = new ArrayList<>();
            for (VideoVideoTagFragmentBase obj : videoVideoTagFragments) {
                videoVideoFragments.add(new WeakReference(obj));
            }
            for (int idx = 0; idx <videoVideoFragments.size(); idx++) {
                WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(idx);
                if(weakObj != null && weakObj.get() != null) {
                    weakObj.get().setPresenter(this);
                }
            }
        } else {
            if (videoVideoFragments != null) {
                videoVideoFragments.clear();
                videoVideoFragments = null;
            }
        }
    }

    /**
     * Shows a tag page: on first use it downloads the tag's items, and later it reuses the saved
     * list. A tagId outside 0 to 8 is rejected before any list access.
     */
    @Override
    public void setupVideoTagData(String videoType, String tag, int tagId) {
        LogUtils.d(TAG, String.format("setupVideoTagData, videoType = %s, tag = %s, tagId=%d", videoType, tag, tagId));
        if(tagId < 0 || tagId >= VideoTagNum) {
            LogUtils.d(TAG, "invalid tagid:" + tagId );
            return;
        }
        if(tagFragmentDatas != null) {
            List<VideoDetailBean> vdbList = tagFragmentDatas.get(tagId);
            if (vdbList == null || vdbList.isEmpty()) {
                //get from url
                String downloadUrl = getDownloadUrlEx(videoType, tag);
                DownloadManager.getInstance().DownloadAPI(downloadUrl, new TypeToken<APIBean<VideoDetailBean>>() {
                }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> response) {
                        LogUtils.d(TAG, String.format("setupVideoTagData onSuccess"));
                        //update data
                        updateTagFragmentData(tagId, response);

                        // Here the fragment is chosen by videoType, while the saved-data path
                        // chooses by tagId range. A 3D request therefore needs tagId 6 to 8, or
                        // tagId - 6 falls outside the list.
                        if (videoType.equals("VR") && videoPanoramicFragments != null) {
                            WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(tagId);
                            if(weakObj != null && weakObj.get() != null) {
                                weakObj.get().setAdapter(vdbList);
                            }
                        } else if (videoType.equals("3D") && videoVideoFragments != null) {
                            WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(tagId - 6);
                            if(weakObj != null && weakObj.get() != null) {
                                weakObj.get().setAdapter(vdbList);
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        LogUtils.e(TAG, "setupVideoTagData onError" + error);
                    }
                });
            } else {
                //get from saved datas
                if (tagId < 6 && videoPanoramicFragments != null) {
                    WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(tagId);
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().setAdapter(vdbList);
                    }
                } else if (tagId >= 6 && videoVideoFragments != null) {
                    WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(tagId - 6);
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().setAdapter(vdbList);
                    }
                }
            }
        }
    }
    /**
     * Appends the items and advances the offset, so 20 items move it from 0 to 20. A null response
     * changes nothing.
     */
    private void updateTagFragmentData(int tagId, List<VideoDetailBean> response) {
        if(tagId >= 0 && tagId < VideoTagNum) {
            if (response != null) {
                tagFragmentDatas.get(tagId).addAll(response);
                tagFragmentStartPos[tagId] += response.size();
            }
        } else {
            LogUtils.e(TAG, "error, invalid tag id." + tagId);
        }
    }

    /**
     * Reloads a tag from offset 0 and replaces its saved items. The fragment is asked to refresh
     * on failure as well, so it redraws with the unchanged list.
     */
    @Override
    public void refreshVideoTagData(String videoType, String tag, int tagId) {
        String downloadUrl = getDownloadUrlEx(videoType, tag);
        // The offset is fixed at 0 here, unlike in loadMoreVideoTagData.
        final String downloadUrlWithStartPos = String.format("%s&start=%d&limit=%d", downloadUrl, 0, limit);
        DownloadManager.getInstance().DownloadAPI(downloadUrlWithStartPos, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                LogUtils.d(TAG, String.format("setupVideoTagData onSuccess"));

                //update data to local datas
                refreshTagFragmentData(tagId, response);

                if (videoType.equals("VR") && videoPanoramicFragments != null) {
                    WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(tagId);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().refreshAdapter();
                    }
                } else if (videoType.equals("3D") && videoVideoFragments != null) {
                    WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(tagId - 6);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().refreshAdapter();
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "setupVideoTagData onError" + error);

                if (videoType.equals("VR") && videoPanoramicFragments != null) {
                    WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(tagId);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().refreshAdapter();
                    }
                } else if (videoType.equals("3D") && videoVideoFragments != null) {
                    WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(tagId - 6);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().refreshAdapter();
                    }
                }
            }
        });
    }
    /**
     * Clears the list before adding, so it holds exactly the new page and the offset equals its
     * size, for example 20. A null response keeps the old items and offset.
     */
    private void refreshTagFragmentData(int tagId, List<VideoDetailBean> response) {
        if(tagId >= 0 && tagId < VideoTagNum) {
            if (response != null) {
                tagFragmentDatas.get(tagId).clear();
                tagFragmentDatas.get(tagId).addAll(response);
                tagFragmentStartPos[tagId] = response.size();
            }
        } else {
            LogUtils.e(TAG, "error, invalid tag id." + tagId);
        }
    }

    /**
     * Requests the next page from the tag's saved offset. tagId is used as an array index with no
     * range check, so it must be 0 to 8.
     */
    @Override
    public void loadMoreVideoTagData(String videoType, String tag, int tagId) {
        LogUtils.d(TAG, String.format("loadMoreVideoTagData, videoType = %s, tag = %s, tagId=%d", videoType, tag, tagId));
        String downloadUrl = getDownloadUrlEx(videoType, tag);

        final String downloadUrlWithStartPos = String.format("%s&start=%d&limit=%d", downloadUrl, tagFragmentStartPos[tagId], limit);
        DownloadManager.getInstance().DownloadAPI(downloadUrlWithStartPos, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback<VideoDetailBean>() {
            @Override
            public void onSuccess(List<VideoDetailBean> response) {
                LogUtils.d(TAG, String.format("loadMoreVideoTagData onSuccess"));

                //update data to local datas
                loadMoreTagFragmentData(tagId, response);

                // The new items are already in the tag's shared list when appendAdapter is called,
                // which is why no data is passed.
                if (videoType.equals("VR") && videoPanoramicFragments != null) {

                    WeakReference<VideoPanoramicTagFragmentBase> weakObj = videoPanoramicFragments.get(tagId);
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().appendAdapter();
                    }
                } else if (videoType.equals("3D") && videoVideoFragments != null) {

                    WeakReference<VideoVideoTagFragmentBase> weakObj = videoVideoFragments.get(tagId - 6);
                    if(weakObj != null && weakObj.get() != null) {
                        weakObj.get().appendAdapter();
                    }
                }
            }

            @Override
            public void onError(String error) {
                LogUtils.e(TAG, "setupVideoTagData onError" + error);
            }
        });
    }
    private void loadMoreTagFragmentData(int tagId, List<VideoDetailBean> response) {
        if(tagId >= 0 && tagId < VideoTagNum) {
            if (response != null) {
                tagFragmentDatas.get(tagId).addAll(response);
                tagFragmentStartPos[tagId] += response.size();
            }
        } else {
            LogUtils.e(TAG, "error, invalid tag id." + tagId);
        }
    }

    /**
     * Only "VR" and "3D" select a base URL. The tag is URL-encoded as UTF-8, so "a b" becomes
     * category=a+b and non-ASCII text becomes percent escapes. If encoding fails, the category is
     * left empty.
     */
    private String getDownloadUrlEx(String videoType, String tag) {
        LogUtils.d(TAG, String.format("videoType = %s, tag = %s", videoType, tag));
        String downloadUrl = null;
        switch (videoType) {
            case "VR":
                downloadUrl = Const.videoPanoramicDownloadUrl;
                break;
            case "3D":
                downloadUrl = Const.videoVideoDownloadUrl;
                break;
            default:
        }

        String encodedTag = "";

        try {
            encodedTag = URLEncoder.encode(tag, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Parameters are joined with '&', so the base URLs must already carry a query part.
        downloadUrl = downloadUrl + "&category=" + encodedTag;
        return downloadUrl;
    }

    /**
     * Fetches the first page of a tag and subtag for Unity. The offset map is set to the returned
     * count, for example 20, only when unityActivity is set, and that entry is what enables
     * loadMoreVideoTagList.
     */
    public void loadNewVideoTagList(final String tagName, final String subTagName) {

        String url = APIList.getVideoAPIUrl(tagName, subTagName);
        int sPos = 0;
        // sPos is always 0 here, so this call restarts the list no matter what offset was stored
        // before.
        url = url + String.format("&start=%d&limit=%d", sPos, limit);
        LogUtils.d(TAG, "loadNewVideoTagList sPos = " + sPos);

        DownloadManager.getInstance().DownloadAPI(url, new TypeToken<APIBean<VideoDetailBean>>() {
        }.getType(), new DownloadManager.OnListDownloadCallback() {
            @Override
            public void onSuccess(List response) {
                if (unityActivity != null) {
                    String json = genResultJsonString(tagName, subTagName, null, response);
                    tagStartPosMap.put(tagName+subTagName, response.size());
                    unityActivity.setNewVideoTagList(json);
                    LogUtils.d(TAG, "success loadNewVideoTagList json = " + json);
                }
            }
            @Override
            public void onError(String error) {
                // Failures are sent to Unity through the same setter, as JSON with an "error"
                // field and no "data".
                if (unityActivity != null) {
                    String json = genResultJsonString(tagName, subTagName, error, null);
                    unityActivity.setNewVideoTagList(json);
                    LogUtils.d(TAG, "onError loadNewVideoTagList json = " + json);
                }
            }
        });
    }

    /**
     * Does nothing unless loadNewVideoTagList stored an offset for this pair. Continuing the
     * example, offset 20 requests start=20&limit=20, and 20 more items move the stored offset to
     * 40.
     */
    public void loadMoreVideoTagList(final String tagName, final String subTagName) {
        String url = APIList.getVideoAPIUrl(tagName, subTagName);
        Integer sval = tagStartPosMap.get(tagName+subTagName);
        if (sval != null) {
            int sPos = sval;
            LogUtils.d(TAG, "loadMoreVideoTagList sPos = " + sPos);
            url = url + String.format("&start=%d&limit=%d", sPos, limit);

            DownloadManager.getInstance().DownloadAPI(url, new TypeToken<APIBean<VideoDetailBean>>() {
            }.getType(), new DownloadManager.OnListDownloadCallback() {
                @Override
                public void onSuccess(List response) {
                    if (unityActivity != null) {
                        String json = genResultJsonString(tagName, subTagName, null, response);
                        // The offset changes only on success with an activity present. On error it
                        // stays the same, so the next call repeats the page.
                        tagStartPosMap.put(tagName+subTagName, (int)(sPos+response.size()));
                        unityActivity.appendMoreVideoTagList(json);
                        LogUtils.d(TAG, "success loadMoreVideoTagList json = " + json);
                    }
                }

                @Override
                public void onError(String error) {
                    if (unityActivity != null) {
                        String json = genResultJsonString(tagName, subTagName, error, null);
                        unityActivity.appendMoreVideoTagList(json);
                        LogUtils.d(TAG, "error loadMoreVideoTagList json = " + json);
                    }
                }
            });
        }
    }


    /**
     * Builds an object with tagName and subTagName, and adds "error" and "data" only when they are
     * non-null. Data is the list serialized as VideoDetailBean items, and JsonObject.toString
     * yields compact JSON.
     */
    private String genResultJsonString(String tagName, String subTagName, String error, List response)
    {
        Gson gson = new Gson();
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("tagName", tagName);
        jsonObject.addProperty("subTagName", subTagName);
        if (error != null)
            jsonObject.addProperty("error", error);

        // add json data
        if (response != null) {
            JsonElement jsonArray = gson.toJsonTree(response, new TypeToken<List<VideoDetailBean>>(){}.getType());
            jsonObject.add("data", jsonArray);
        }

        String result = jsonObject.toString();
        return result;
    }
}
