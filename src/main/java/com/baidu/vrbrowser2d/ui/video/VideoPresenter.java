/*
 * Lazily created singleton presenter that connects the VR and 3D video tabs, the cached-video list
 * and the video detail page to the category configuration, the online resource manager and the
 * download layer. Tab data lives in two lists of lists, one per page type, indexed by tag id.
 * bindTagViews sizes them from the page config through initCategoryLists before anything indexes
 * into them. A refresh clears and refills a tab's list in place and load-more appends to it, so a
 * fragment given that list object sees the new items. Views and fragments are held only through
 * weak references, and each use checks that the referent is still alive. Download state is written
 * in two directions: user actions in onVideoSelected and the task listener callbacks store a
 * numeric status, a size and the bean as JSON through DownloadManager, and push the same status to
 * the list view.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.os.Bundle;
import android.text.TextUtils;

import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceApi;
import com.baidu.vrbrowser.common.onlineresource.OnlineResourceCache;
import com.baidu.vrbrowser.common.onlineresource.RequestConfig;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadTaskManager;
import com.baidu.vrbrowser.greendao.VideoInfo;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.baidu.vrbrowser.utils.analytics.Analytics;
import com.baidu.sw.library.utils.Logger;
import com.baidu.sw.library.config.ConfigManager;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the views' presenter and also as a listener of the ts download task manager, which
 * reports progress, pauses, errors and completion back through the callbacks below.
 */
public class VideoPresenter implements DownloadTaskManager.DownloadTaskListener,
        VideoContract.Presenter {

    private static final String LOG_TAG = "VideoPresenter";
    /**
     * The cached-video list view set by attachListView; onVideoSelected and the download callbacks
     * send per-item status and sizes to it.
     */
    private WeakReference<VideoContract.VideoListView> view;
    /**
     * Set by setVideoDetailPageView; it receives detail data, recommendations, the share dialog
     * and network-state changes.
     */
    private WeakReference<VideoContract.VideoDetailPageView> detailPageView;

    /**
     * Assigned only in getInstance and not reset in this class, so the EventBus and
     * download-listener registrations made by the constructor happen once.
     */
    private static VideoPresenter instance;
    /**
     * Container view of the VR tabs; selectTab shows its first tab, and refresh or load-more
     * errors show a connection error on it while offline.
     */
    private WeakReference<VideoContract.VideoPanoramicView> panoramicTagView;
    /**
     * Container view of the 3D tabs, used the same way as panoramicTagView.
     */
    private WeakReference<VideoContract.VideoPanoramicView> videoTagView;
    /**
     * Fragments of the VR tabs in tag-id order, so index tagId is that tag's fragment; null until
     * setTagViews and again after it receives null.
     */
    private List<WeakReference<VideoTagFragment>> panoramicFragments;
    /**
     * Fragments of the 3D tabs, kept the same way by setVideoItems.
     */
    private List<WeakReference<VideoTagItemFragment>> videoFragments;

    /**
     * Start times in milliseconds, indexed by refresh request index; recordResponseTime subtracts
     * them from the current time.
     */
    private List<Long> requestStartTimes = new ArrayList<>();

    /**
     * Elapsed milliseconds of each successful refresh request; refreshVideos logs their average
     * and then clears them.
     */
    private List<Long> responseTimes = new ArrayList<>();

    /**
     * Index of the current refresh request; refreshVideos resets it to 0 and passes it to
     * requestTagDataWithRetry.
     */
    private int requestRetryCount = 0;

    /**
     * One list per VR category, indexed by tag id. initCategoryLists must fill it first, or
     * getTagDataList and replaceTagData index past the end and throw IndexOutOfBoundsException.
     */
    private final List<List<VideoDetailBean>> panoramicTagData
            = new ArrayList<List<VideoDetailBean>>();

    /**
     * One list per 3D category, filled and indexed like panoramicTagData.
     */
    private final List<List<VideoDetailBean>> videoTagData
            = new ArrayList<List<VideoDetailBean>>();

    private static final int TAB_HEAD_DEFAULT = 0;

    /**
     * Items asked for per request. Load-more uses the tab's current item count as the offset, so
     * after two full pages the next request starts at 40.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Subscribes to EventBus so onConnectivityChanged receives events, and adds itself as a
     * listener to the ts download manager so the onDownload callbacks fire.
     */
    private VideoPresenter() {
        EventBus.getDefault().register(this);
        CommonModelEntry.getInstance().getTsDownloadManager().addListener(this);
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static VideoPresenter getInstance() {
        if (instance == null) {
            instance = new VideoPresenter();
        }

        return instance;
    }

    /**
     * Appends one empty list per configured category for each page type. For example, four VR
     * categories and three 3D categories add lists at VR indexes 0 to 3 and 3D indexes 0 to 2. A
     * page type with no config (count -1) gets no lists.
     */
    public void initCategoryLists() {
        int sizeVR = getCategoryCount(VideoListConfig.PageType.kVRPage);
        if (sizeVR != -1) {
            for (int i = 0; i < sizeVR; i++) {
                List<VideoDetailBean> listData = new ArrayList<VideoDetailBean>();
                panoramicTagData.add(listData);
            }
        }

        int size3D = getCategoryCount(VideoListConfig.PageType.k3DPage);
        if (size3D != -1) {
            for (int i = 0; i < size3D; i++) {
                List<VideoDetailBean> listData = new ArrayList<VideoDetailBean>();
                videoTagData.add(listData);
            }
        }
    }

    /**
     * Looks the page up by name and counts its category names. The result is -1 when the page or
     * its names are missing, and then loadCachedVideos rejects every tag id, because any tag id of
     * 0 or more is at least -1.
     */
    private int getCategoryCount(String pageName) {
        int count = -1;

        PageConfigBean.PageNameBean pageNameBean = CommonModelEntry.getInstance()
                .getVideoListConfig().getConfigByName(pageName);
        if (pageNameBean != null && pageNameBean.categoryNames != null) {
            count = pageNameBean.categoryNames.size();
        }

        return count;
    }

    /**
     * Same count, looked up by page type; replaceTagData and appendTagData use it to bound the tag
     * id.
     */
    private int getCategoryCount(VideoListConfig.PageType pageType) {
        int count = -1;

        PageConfigBean.PageNameBean pageNameBean = CommonModelEntry.getInstance()
                .getVideoListConfig().getPageConfig(pageType);
        if (pageNameBean != null && pageNameBean.categoryNames != null) {
            count = pageNameBean.categoryNames.size();
        }

        return count;
    }

    @Override
    public void saveVideoListCache() {
        // Asks the resource manager to persist the video-list cache with the default save source.
        CommonModelEntry.getInstance().getOnlineResourceManager()
                .saveCache(OnlineResourceCache.CacheType.kVideoList,
                        OnlineResourceCache.SaveSource.kDefault);
    }

    @Override
    public boolean reloadListConfigIfUpdated() {
        // Passes on the config's own answer. The per-category lists built by initCategoryLists are
        // not resized here.
        return CommonModelEntry.getInstance().getVideoListConfig().reloadIfUpdated();
    }

    @Override
    public List<String> getCategoryNames() {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageNames();
    }

    @Override
    public PageConfigBean.PageNameBean getPageInfo(VideoListConfig.PageType pageType) {
        return CommonModelEntry.getInstance().getVideoListConfig().getPageConfig(pageType);
    }

    /**
     * Maps the name to a page type through the config. A name that is neither VR nor 3D makes
     * getTagDataList return null.
     */
    public boolean isVRPage(String pageName) {
        return CommonModelEntry.getInstance().getVideoListConfig()
                .getPageType(pageName) == VideoListConfig.PageType.kVRPage;
    }

    public boolean is3DPage(String pageName) {
        return CommonModelEntry.getInstance().getVideoListConfig()
                .getPageType(pageName) == VideoListConfig.PageType.k3DPage;
    }

    @Override
    public void bindTagViews(
            VideoContract.VideoPanoramicView videoPanoramicTagView,
            VideoContract.VideoPanoramicView videoVideoTagView) {

        // The category lists are built only when both views are given. The weak references below
        // are stored either way, so a null view leaves a reference whose get() is null.
        if (videoPanoramicTagView != null && videoVideoTagView != null) {
            initCategoryLists();
        }
        panoramicTagView = new WeakReference<VideoContract.VideoPanoramicView>(videoPanoramicTagView);
        videoTagView = new WeakReference<VideoContract.VideoPanoramicView>(videoVideoTagView);
    }

    @Override
    public void selectTab(int tabHeadId) {
        // Tab head 0 goes to the VR container and 1 to the 3D container, and each shows its own
        // first tab; any other id does nothing.
        switch (tabHeadId) {
            case 0:
                if (panoramicTagView != null && panoramicTagView.get() != null) {
                    panoramicTagView.get().showTab(0);
                }
                break;
            case 1:
                if (videoTagView != null && videoTagView.get() != null) {
                    videoTagView.get().showTab(0);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void attachListView(VideoContract.VideoListView view) {
        this.view = new WeakReference<VideoContract.VideoListView>(view);
    }

    @Override
    public void release() {
    }

    @Override
    public void loadCachedVideoList() {

        // Logs every stored status before and after the restore pass, then hands the refreshed
        // list to the view.
        Logger.d(LOG_TAG, "setupVideoCachedData for VideoCachedActivity");

        List<VideoInfo> cachedVideos = DownloadManager.getInstance().getAllVideos();
        for (int i = 0; i < cachedVideos.size(); i++) {
            String log = String.format("[status debugging time 1]position %d initial "
                    + "status is %d", i, cachedVideos.get(i).getStatus());
            Logger.d(LOG_TAG, log);
        }
        // Marks downloads left in status 1 or 4 that have no live task as status 3, so the list
        // does not show them as running.
        restoreUnfinishedDownloads(cachedVideos);
        // Read again because restoreUnfinishedDownloads writes to the store, not to the VideoInfo
        // objects already in hand.
        cachedVideos = DownloadManager.getInstance().getAllVideos();
        for (int i = 0; i < cachedVideos.size(); i++) {
            String log = String.format("[status debugging  time 2]position %d initial"
                    + " status is %d", i, cachedVideos.get(i).getStatus());
            Logger.d(LOG_TAG, log);
        }

        if (view != null && view.get() != null) {
            view.get().showVideos(cachedVideos);
        }
    }

    /**
     * Pauses the task, then stores status 3, the downloaded size the store already holds, and the
     * bean's JSON.
     */
    public void pauseDownload(VideoDetailBean detailBean) {

        CommonModelEntry.getInstance().getTsDownloadManager().pauseTask(detailBean.getId());

        long downloadSize = DownloadManager.getInstance().getDownloadedSize(detailBean.getId());
        Gson gson = new Gson();

        DownloadManager.getInstance().updateItem(detailBean.getId(),
                (short) 3, (int) downloadSize,
                gson.toJson(detailBean), true);
    }

    /**
     * Resumes the task and stores status 3 with the current size. When this runs from
     * onVideoSelected, the final write there replaces that status.
     */
    public void resumeDownload(VideoDetailBean detailBean) {

        CommonModelEntry.getInstance().getTsDownloadManager().resumeTask(detailBean.getId());

        boolean queueFull = isDownloadQueueFull();

        if (queueFull) {
        }

        Gson gson = new Gson();

        long downloadSize = DownloadManager.getInstance().getDownloadedSize(detailBean.getId());
        DownloadManager.getInstance().updateItem(detailBean.getId(), (short) 3,
                (int) downloadSize, gson.toJson(detailBean), true);
    }

    /**
     * Counts tasks now downloading. Five or more counts as full, so 4 gives false and 5 gives
     * true. The result picks status 4 over 1 for new and resumed downloads.
     */
    public boolean isDownloadQueueFull() {
        boolean bRes = false;

        int downloadingTskCnt = DownloadTaskManager.getInstance()
                .getDownloadingCount();
        String formatLog = String.format(
                "[status debugging]current file downloading task count is %d",
                downloadingTskCnt);
        Logger.d(LOG_TAG, formatLog);
        if (downloadingTskCnt >= 5) {
            bRes = true;
        }
        return bRes;
    }

    @Override
    public void onVideoSelected(VideoDetailBean detailBean) {

        Gson gson = new Gson();
        // The stored status selects the action below. The task manager is asked separately whether
        // it still holds a task for this id.
        int currentStatus = DownloadManager.getInstance().getDownloadStatus(detailBean.getId());

        boolean hasTask = CommonModelEntry.getInstance().getTsDownloadManager().hasTask(detailBean.getId());
        // A status-3 video with no task, for example one marked by restoreUnfinishedDownloads,
        // gets a new task first so the resume in case 3 has something to act on.
        if (!hasTask && (currentStatus == 3)) {
            CommonModelEntry.getInstance().getTsDownloadManager().addTask(detailBean);
        }

        // Size of the selected format, sent to the view with the downloaded size so it can show
        // progress.
        long fileSize = getFileSize(detailBean);

        short newBtnStatus = 0;
        // Read before any branch runs, so the final store write keeps this size even after the
        // status changes.
        long downloadedSize = DownloadManager.getInstance().getDownloadedSize(detailBean.getId());

        // The final updateItem below runs after every branch and wins over the status 3 that
        // pauseDownload or resumeDownload just wrote. For example, stored status 3 with fewer than
        // 5 running tasks ends up stored as 1. An unknown status falls to default and is stored as
        // 0.
        switch (currentStatus) {
            // No download action; status 0 is written back unchanged.
            case 0:
                Logger.d(LOG_TAG, "current video download status is AppConst.VIDEOSTATUS_DEFAULT");
                newBtnStatus = 0;
                break;
            // Status 1 is what onDownloadProgress stores; a tap pauses the download and the view
            // shows status 3.
            case 1:
                pauseDownload(detailBean);
                newBtnStatus = 3;
                if (view != null && view.get() != null) {
                    view.get().updateItemStatus(detailBean.getId(), newBtnStatus, fileSize, downloadedSize);
                }
                break;
            // Status 2 is what onDownloadComplete stores; a tap opens the downloaded videos from
            // this one onward, and the status stays 2.
            case 2:
                openDownloadedVideos(detailBean.getId());
                newBtnStatus = 2;
                break;
            // The view is told 4 (queue full) or 1 before the task resumes. Example: with 5 tasks
            // running the item shows 4.
            case 3:
                if (isDownloadQueueFull()) {
                    newBtnStatus = 4;
                } else {
                    newBtnStatus = 1;
                }
                if (view != null && view.get() != null) {
                    view.get().updateItemStatus(detailBean.getId(), newBtnStatus, fileSize,
                            downloadedSize);
                }
                resumeDownload(detailBean);
                break;
            // Status 4, the queue-full status, is paused the same way as a running download.
            case 4:
                pauseDownload(detailBean);
                newBtnStatus = 3;
                if (view != null && view.get() != null) {
                    view.get().updateItemStatus(detailBean.getId(), newBtnStatus, fileSize,
                            downloadedSize);
                }
                break;
            // Status 5 is what onDownloadError stores for non-network errors. A fresh task is
            // added and the view shows 0 bytes downloaded; the store still gets the size read
            // above.
            case 5:
                Logger.d(LOG_TAG, "[Test] current status is VIDEOSTATUS_ERROR, add new download task");
                CommonModelEntry.getInstance().getTsDownloadManager().addTask(detailBean);
                newBtnStatus = 1;
                if (view != null && view.get() != null) {
                    view.get().updateItemStatus(detailBean.getId(), newBtnStatus, fileSize, 0);
                }
                break;
            default:
                break;
        }
        //update DB
        DownloadManager.getInstance().updateItem(detailBean.getId(), newBtnStatus,
                (int) downloadedSize, gson.toJson(detailBean), true);

    }

    /**
     * Walks all stored videos in store order. From the one whose id is curId onward, it collects
     * the JSON of each video with status 2. Example: A(2), B(1), C(2) gives [A, C] for A and [C]
     * for B. An id that is not found gives an empty list, which the view still receives.
     */
    private void openDownloadedVideos(int curId) {
        boolean addList = false;
        List<VideoInfo> cachedVideos = DownloadManager.getInstance().getAllVideos();
        ArrayList<String> videoDetailBeanList = new ArrayList<String>();
        // Null entries are skipped and do not start the collection.
        for (VideoInfo info : cachedVideos) {
            if (info != null) {
                if (info.getId() == curId) {
                    addList = true;
                }
                if (addList && DownloadManager.getInstance().getDownloadStatus(
                        info.getId()) == 2) {
                    videoDetailBeanList.add(info.getJson());
                }
            }
        }

        if (view != null && view.get() != null) {
            view.get().openCachedVideoDetail(videoDetailBeanList);
        }
    }

    @Override
    public void addDownloadItem(VideoDetailBean detailBean, short ftType) {

        DownloadManager dbHelper = DownloadManager.getInstance();
        // Ends without inserting when no DownloadManager instance is available.
        if (dbHelper == null) {
            Logger.d(LOG_TAG, "dbHelper is null in addOneDownloadItemInDB");
            return;
        }
        Gson gson = new Gson();
        int status = 1;

        if (isDownloadQueueFull()) {
            status = 4;
        }
        Logger.d(LOG_TAG, "[status debugging] add one item, status is " + Integer.toString(status));
        dbHelper.insertItem(detailBean.getId(), (short) status,
                (short) ftType, gson.toJson(detailBean), false);
    }

    @Override
    public void deleteCachedVideo(long id, String url) {

        DownloadManager dbHelper = DownloadManager.getInstance();
        if (dbHelper == null) {
            Logger.d(LOG_TAG, "dbHelper is null in deleteOneDbItem");
            return;
        }
        dbHelper.deleteItem(id, true);

        FileHelper.deleteFileByType(0,
                Integer.toString((int) id));

        CommonModelEntry.getInstance().getTsDownloadManager().removeTask((int) id);
        ImageLoader.getInstance().removeCache(url);
    }

    /**
     * For each stored video in status 1 or 4 whose task manager has no task, stores status 3 with
     * its current downloaded size. Entries whose JSON parses to null are left as they are.
     */
    private void restoreUnfinishedDownloads(List<VideoInfo> cachedDatas) {

        for (int i = 0; i < cachedDatas.size(); i++) {
            int status = cachedDatas.get(i).getStatus();
            if (status == 1
                    || status == 4) {
                Gson gson = new Gson();
                VideoDetailBean detailBean = gson.fromJson(cachedDatas.get(i).getJson(),
                        VideoDetailBean.class);
                if (detailBean != null) {
                    boolean hasTask = CommonModelEntry.getInstance().getTsDownloadManager().hasTask(detailBean.getId());
                    if (!hasTask) {
                        long id = cachedDatas.get(i).getId();
                        long downloadedSize = DownloadManager.getInstance().getDownloadedSize(id);
                        DownloadManager.getInstance().updateItem(id,
                                (short) 3, (int) downloadedSize,
                                gson.toJson(detailBean), true);
                    }
                }
            }
        }
    }

    @Override
    public void onDownloadError(VideoDetailBean videoDetailBean, String error) {

        long fileSize = getFileSize(videoDetailBean);
        int newStatus;
        long downloadedSize = DownloadManager.getInstance().getDownloadedSize(videoDetailBean.getId());

        if (!error.contains("NetworkError")) {
            newStatus = 5;
        } else {
            newStatus = 3;
        }
        String formatLog = String.format("onDownloadError new download status is %d", (short)newStatus);
        Logger.d(LOG_TAG, formatLog);
        // The view gets the downloaded size from before the reset below, while the store gets 0
        // for status 5.
        if (view != null && view.get() != null) {
            view.get().updateItemStatus(videoDetailBean.getId(), newStatus,
                    fileSize, downloadedSize);
        }

        // A status-5 download loses its partial file, so a retry from onVideoSelected starts from
        // zero.
        if (newStatus == 5) {
            FileHelper.deleteFileByType(0,
                    Integer.toString(videoDetailBean.getId()));
            downloadedSize = 0;
        }

        // Only an existing row is updated, so an error for a video deleted meanwhile does not
        // recreate it.
        boolean hasItem = DownloadManager.getInstance().hasItem(videoDetailBean.getId());
        if (hasItem) {
            Gson gson = new Gson();
            DownloadManager.getInstance().updateItem(videoDetailBean.getId(), (short)newStatus,
                    (int) downloadedSize, gson.toJson(videoDetailBean), true);
        }
    }

    @Override
    public void onDownloadProgress(VideoDetailBean videoDetailBean, long size) {

        long fileSize = getFileSize(videoDetailBean);

        if (view != null && view.get() != null) {
            view.get().updateItemStatus(videoDetailBean.getId(), 1,
                    fileSize, size);
        }

        Gson gson = new Gson();
        DownloadManager.getInstance().updateItem(videoDetailBean.getId(),
                (short) 1, size,
                gson.toJson(videoDetailBean), true);
    }

    @Override
    public void onDownloadComplete(VideoDetailBean videoDetailBean) {

        // The selected format's size is stored and shown as the downloaded size as well. If
        // getFileSize finds no format, both are 0.
        long fileSize = getFileSize(videoDetailBean);

        //update db
        Gson gson = new Gson();
        DownloadManager.getInstance().updateItem(videoDetailBean.getId(),
                (short) 2, fileSize,
                gson.toJson(videoDetailBean), true);

        if (view != null && view.get() != null) {
            view.get().updateItemStatus(videoDetailBean.getId(), 2,
                    fileSize, fileSize);
        }
    }

    @Override
    public void onDownloadPaused(VideoDetailBean videoDetailBean) {
        //update db status
        long fileSize = getFileSize(videoDetailBean);
        long downloadedSize = DownloadManager.getInstance().getDownloadedSize(videoDetailBean.getId());
        Gson gson = new Gson();
        DownloadManager.getInstance().updateItem(videoDetailBean.getId(),
                (short) 3, (int) downloadedSize,
                gson.toJson(videoDetailBean), true);

        if (view != null && view.get() != null) {
            view.get().updateItemStatus(videoDetailBean.getId(), 3,
                    fileSize, downloadedSize);
        }
    }

    @Override
    public void onDownloadRemoved(VideoDetailBean videoDetailBean) {
    }

    /**
     * POSTING runs this on the thread that posted the event. The tag pages hear only a regained
     * connection; the detail page hears Wi-Fi, mobile data or no network.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent) {
        // Resolved once so that the three checks below use the same view instance.
        VideoContract.VideoDetailPageView detailPage = detailPageView != null ? detailPageView.get() : null;
        if (detailPage != null) {
            if (!NetworkUtils.isNetworkConnected()) {
                detailPage.onNetworkNoAvailable();
            } else if (NetworkUtils.isWifiConnected()) {
                detailPage.onWifiAvailable();
            } else {
                detailPage.onWifiNoAvailable();
            }
        }
        // The tab fragments are told only about a regained connection; a lost connection reaches
        // only the detail page.
        if (NetworkUtils.isNetworkConnected()) {
            if (panoramicFragments != null) {
                for (WeakReference<VideoTagFragment> weakObj : panoramicFragments) {
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().onNetworkConnected();
                    }
                }
            }

            if (videoFragments != null) {
                for (WeakReference<VideoTagItemFragment> weakObj : videoFragments) {
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().onNetworkConnected();
                    }
                }
            }
        }
    }

    @Override
    public long getFileSize(VideoDetailBean videoDetailBean) {
        long fileSize = 0;

        List<VideoDetailBean.VideoFormat> ftBeanList = videoDetailBean.getFt();
        if (ftBeanList != null) {
            int id = videoDetailBean.getId();
            int selectedFt = DownloadManager.getInstance().getSelectedFormat(id);
            VideoDetailBean.VideoFormat ftBean;
            switch (selectedFt) {
                case 0:
                    ftBean = videoDetailBean.getDefaultDownloadFt();
                    if (ftBean != null) {
                        // The size string must be a decimal number; Long.parseLong throws
                        // NumberFormatException otherwise.
                        fileSize = Long.parseLong(ftBean.getFileSize());
                    }
                    break;
                case 1:
                    for (int i = 0; i < ftBeanList.size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("HIGH")) {
                            fileSize = Long.parseLong(ftBean.getFileSize());
                            break;
                        }
                    }
                    break;
                case 2:
                    for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("LOW")) {
                            fileSize = Long.parseLong(ftBean.getFileSize());
                            break;
                        }
                    }
                    break;
                case 3:
                    for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                        ftBean = ftBeanList.get(i);
                        if (ftBean != null && ftBean.getType().equals("SUPER")) {
                            fileSize = Long.parseLong(ftBean.getFileSize());
                            break;
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        return fileSize;
    }

    @Override
    public void setTagViews(List<VideoTagFragment> videoPanoramicTagFragments) {
        Logger.d(LOG_TAG, "setupVideoPanoramicTagFragment");
        if (videoPanoramicTagFragments != null) {
            panoramicFragments = new ArrayList<WeakReference<VideoTagFragment>>();
            for (VideoTagFragment obj : videoPanoramicTagFragments) {
                panoramicFragments.add(new WeakReference<VideoTagFragment>(obj));
            }

            for (int i = 0; i < videoPanoramicTagFragments.size(); i++) {
                WeakReference<VideoTagFragment> weakObj = panoramicFragments.get(i);
                if (weakObj != null && weakObj.get() != null) {
                    weakObj.get().attachPresenter(this);
                }
            }
        } else {
            if (panoramicFragments != null) {
                panoramicFragments.clear();
                panoramicFragments = null;
            }
        }
    }

    @Override
    public void setVideoItems(List<VideoTagItemFragment> videoVideoTagFragments) {
        Logger.d(LOG_TAG, "setupVideoMainData");
        if (videoVideoTagFragments != null) {
            videoFragments = new ArrayList<WeakReference<VideoTagItemFragment>>();
            for (VideoTagItemFragment obj : videoVideoTagFragments) {
                videoFragments.add(new WeakReference<VideoTagItemFragment>(obj));
            }

            for (int i = 0; i < videoFragments.size(); i++) {
                WeakReference<VideoTagItemFragment> weakObj = videoFragments.get(i);
                if (weakObj != null && weakObj.get() != null) {
                    weakObj.get().attachPresenter(this);
                }
            }
        } else {
            if (videoFragments != null) {
                videoFragments.clear();
                videoFragments = null;
            }
        }
    }

    /**
     * VR names read panoramicTagData and 3D names read videoTagData; any other name gives null.
     * tagId must be within the built lists.
     */
    private final List<VideoDetailBean> getTagDataList(final String videoType, final int tagId) {

        List<VideoDetailBean> vdbList = null;
        if (isVRPage(videoType)) {
            vdbList = panoramicTagData.get(tagId);
        } else if (is3DPage(videoType)) {
            vdbList = videoTagData.get(tagId);
        }

        return vdbList;
    }

    /**
     * Count of items loaded for the tab, 0 when none; loadMoreVideos uses it as the request
     * offset.
     */
    private int getTagDataCount(final String videoType, final int tagId) {
        int count = 0;

        List<VideoDetailBean> vdbList = getTagDataList(videoType, tagId);
        if (vdbList != null && !vdbList.isEmpty()) {
            count = vdbList.size();
        }

        return count;
    }

    @Override
    public void loadCachedVideos(final String videoType,
                                 final String tag,
                                 final int tagId) {
        Logger.d(LOG_TAG, String.format(
                "setupVideoTagData, videoType = %s, tag = %s, tagId=%d", videoType, tag, tagId));
        if (tagId < 0 || tagId >= getCategoryCount(videoType)) {
            Logger.d(LOG_TAG, "invalid tagid:" + tagId);
            return;
        }

        boolean isVRPage = isVRPage(videoType);
        List<VideoDetailBean> vdbList = getTagDataList(videoType, tagId);
        if (vdbList != null && !vdbList.isEmpty()) {
            if (isVRPage) {
                // A non-VR page type goes to the 3D fragments here, while the network path below
                // checks each type explicitly.
                if (panoramicFragments != null) {
                    WeakReference<VideoTagFragment> weakObj = panoramicFragments.get(tagId);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().setVideos(vdbList);
                    }
                }
            } else {
                if (videoFragments != null) {
                    WeakReference<VideoTagItemFragment> weakObj = videoFragments.get(tagId);
                    if (weakObj != null && weakObj.get() != null) {
                        weakObj.get().setVideos(vdbList);
                    }
                }
            }
        } else {
            // First page at offset 0 with the default request config; the success callback runs
            // only if the request completes.
            CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoListPage(
                    videoType, tag, 0, PAGE_SIZE,
                    RequestConfig.defaultConfig(),
                    new OnlineResourceApi.ListCallback<VideoDetailBean>() {
                        @Override
                        public void onSuccess(List<VideoDetailBean> response) {
                            Logger.d(LOG_TAG, String.format("setupVideoTagData onSuccess"));
                            // Logs an analytics event keyed by the page's configured log prefix.
                            String logKey = CommonModelEntry.getInstance().getVideoListConfig().getLogPrefix(videoType, tag);
                            String timeLog = String.format("VideoList Will Display %s", logKey);
                            Analytics.log(timeLog);

                            // replaceTagData refills the list object that vdbList refers to, so
                            // setVideos receives the fetched items.
                            if (isVRPage(videoType) && panoramicFragments != null) {
                                replaceTagData(VideoListConfig.PageType.kVRPage, tagId, response);

                                WeakReference<VideoTagFragment> weakObj = panoramicFragments.get(tagId);
                                if (weakObj != null && weakObj.get() != null) {
                                    weakObj.get().setVideos(vdbList);
                                }
                            } else if (is3DPage(videoType) && videoFragments != null) {
                                replaceTagData(VideoListConfig.PageType.k3DPage, tagId, response);

                                WeakReference<VideoTagItemFragment> weakObj = videoFragments.get(tagId);
                                if (weakObj != null && weakObj.get() != null) {
                                    weakObj.get().setVideos(vdbList);
                                }
                            }
                        }

                        @Override
                        public void onError(String error) {
                            Logger.e(LOG_TAG, "setupVideoTagData onError" + error);
                        }
                    });
        }
    }

    /**
     * Fetches the tab's first page with the refresh config. On success it replaces the tab data
     * and calls onVideosUpdated; on failure it calls onVideosUpdated too, with the old data left
     * in place. requestIndex selects the start time used for the response-time record.
     */
    public void requestTagDataWithRetry(final String videoType,
                                        final String tag,
                                        final int tagId, final int requestIndex) {
        CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoListPage(
                videoType, tag, 0, PAGE_SIZE,
                RequestConfig.refreshConfig(),
                new OnlineResourceApi.ListCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> response) {
                        Logger.d(LOG_TAG, String.format("setupVideoTagData onSuccess"));
                        // Uses the start time stored at requestIndex, so a start must be recorded
                        // for that index before the request is sent.
                        recordResponseTime(requestIndex);

                        if (isVRPage(videoType) && panoramicFragments != null) {
                            replaceTagData(VideoListConfig.PageType.kVRPage, tagId, response);

                            WeakReference<VideoTagFragment> weakObj = panoramicFragments
                                    .get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onVideosUpdated();
                            }
                        } else if (is3DPage(videoType) && videoFragments != null) {
                            replaceTagData(VideoListConfig.PageType.k3DPage, tagId, response);

                            WeakReference<VideoTagItemFragment> weakObj = videoFragments
                                    .get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onVideosUpdated();
                            }
                        }

                        if (requestRetryCount < 0) {
                            requestRetryCount++;
                            recordRequestStartTime(requestRetryCount);
                            requestTagDataWithRetry(videoType, tag, tagId, requestRetryCount);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.e(LOG_TAG, "setupVideoTagData onError" + error);
                        // The fragment is notified even on failure so it can finish its refresh. A
                        // connection error is shown only when an error text exists and the device
                        // is offline.
                        if (isVRPage(videoType) && panoramicFragments != null) {
                            WeakReference<VideoTagFragment> weakObj = panoramicFragments.get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onVideosUpdated();
                            }

                            if (error != null && !NetworkUtils.isNetworkConnected()) {
                                if (panoramicTagView != null && panoramicTagView.get() != null) {
                                    panoramicTagView.get().showConnectionError();
                                }
                            }
                        } else if (is3DPage(videoType) && videoFragments != null) {
                            WeakReference<VideoTagItemFragment> weakObj = videoFragments.get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onVideosUpdated();
                            }

                            if (error != null && !NetworkUtils.isNetworkConnected()) {
                                if (videoTagView != null && videoTagView.get() != null) {
                                    videoTagView.get().showConnectionError();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Throws IndexOutOfBoundsException when no start was recorded for the index.
     */
    private final long getRequestStartTime(int index) {
        long ltime = 0;
        ltime = requestStartTimes.get(index);

        return ltime;
    }

    /**
     * Inserts at the given index, shifting any later entries; after refreshVideos clears the list,
     * index 0 becomes the only element.
     */
    private void recordRequestStartTime(int index) {
        long ltime = System.currentTimeMillis();
        requestStartTimes.add(index, ltime);
    }

    private final long getResponseTime(int index) {
        long dt = 0;
        dt = responseTimes.get(index);

        return dt;
    }

    /**
     * Elapsed time is now minus the recorded start, for example 1350 - 1000 = 350 ms, which is
     * appended in completion order.
     */
    private void recordResponseTime(int index) {
        long dt = System.currentTimeMillis() - getRequestStartTime(index);

        String log = String.format("Test RequestViedo Index = %d, RspTime = %d", index, dt);
        Logger.d(LOG_TAG, log);

        responseTimes.add(dt);
    }

    @Override
    public void refreshVideos(final String videoType,
                              final String tag, final int tagId) {
        if (!responseTimes.isEmpty()) {
            long totalTime = 0;
            int size = responseTimes.size();
            for (long dt : responseTimes) {
                totalTime += dt;
            }

            double avgDt = totalTime / size;

            String log = String.format("Test RequestViedo Last Avg Dt Count = %d, avgDt = %f", size, avgDt);
            Logger.d(LOG_TAG, log);
        }

        // Cleared before recordRequestStartTime so the new start lands at index 0, the index the
        // request below uses.
        requestStartTimes.clear();
        responseTimes.clear();

        requestRetryCount = 0;
        recordRequestStartTime(requestRetryCount);
        requestTagDataWithRetry(videoType, tag, tagId, requestRetryCount);
    }

    /**
     * Checks tagId against the category count for the page type, then clears and refills that
     * tab's list in place. A null response leaves the existing items as they are.
     */
    private void replaceTagData(VideoListConfig.PageType pageType, final int tagId,
                                List<VideoDetailBean> response) {
        if (tagId < 0 || tagId >= getCategoryCount(pageType)) {
            Logger.e(LOG_TAG, "error, invalid tag id." + tagId);
            return;
        }

        if (response != null) {
            if (pageType == VideoListConfig.PageType.kVRPage) {
                panoramicTagData.get(tagId).clear();
                panoramicTagData.get(tagId).addAll(response);
            } else if (pageType == VideoListConfig.PageType.k3DPage) {
                videoTagData.get(tagId).clear();
                videoTagData.get(tagId).addAll(response);
            }
        }
    }

    @Override
    public void loadMoreVideos(final String videoType,
                               final String tag, final int tagId) {
        Logger.d(LOG_TAG, String.format(
                "loadMoreVideoTagData, videoType = %s, tag = %s, tagId=%d", videoType, tag, tagId));

        CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoListPage(
                videoType, tag, getTagDataCount(videoType, tagId), PAGE_SIZE,
                RequestConfig.loadMoreConfig(),
                new OnlineResourceApi.ListCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> response) {
                        Logger.d(LOG_TAG, String.format("loadMoreVideoTagData onSuccess"));
                        if (isVRPage(videoType) && panoramicFragments != null) {
                            appendTagData(VideoListConfig.PageType.kVRPage, tagId, response);

                            WeakReference<VideoTagFragment> weakObj = panoramicFragments.get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onLoadMoreDone();
                            }
                        } else if (is3DPage(videoType) && videoFragments != null) {
                            appendTagData(VideoListConfig.PageType.k3DPage, tagId, response);

                            WeakReference<VideoTagItemFragment> weakObj = videoFragments
                                    .get(tagId);
                            if (weakObj != null && weakObj.get() != null) {
                                weakObj.get().onLoadMoreDone();
                            }
                        }
                    }

                    @Override
                    public void onError(String error) {
                        Logger.e(LOG_TAG, "setupVideoTagData onError" + error);
                        if (isVRPage(videoType) && panoramicFragments != null) {
                            if (error != null && !NetworkUtils.isNetworkConnected()) {
                                if (panoramicTagView != null && panoramicTagView.get() != null) {
                                    panoramicTagView.get().showConnectionError();
                                }
                            }
                        } else if (is3DPage(videoType) && videoFragments != null) {
                            if (error != null && !NetworkUtils.isNetworkConnected()) {
                                if (videoTagView != null && videoTagView.get() != null) {
                                    videoTagView.get().showConnectionError();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same bounds check as replaceTagData, but adds the response after the existing items, keeping
     * page order.
     */
    private void appendTagData(VideoListConfig.PageType pageType, final int tagId,
                               List<VideoDetailBean> response) {
        if (tagId < 0 || tagId >= getCategoryCount(pageType)) {
            Logger.e(LOG_TAG, "error, invalid tag id." + tagId);
            return;
        }

        if (response != null) {
            if (pageType == VideoListConfig.PageType.kVRPage) {
                panoramicTagData.get(tagId).addAll(response);
            } else if (pageType == VideoListConfig.PageType.k3DPage) {
                videoTagData.get(tagId).addAll(response);
            }
        }
    }

    /**
     * Replaces the weak reference at tagId. It does nothing before setTagViews has run, and tagId
     * must be below the list size or set throws.
     */
    public void setPanoramicFragment(final int tagId, final VideoTagFragment view) {
        if (panoramicFragments != null) {
            panoramicFragments.set(tagId, new WeakReference<VideoTagFragment>(view));
        }
    }

    /**
     * Same as setPanoramicFragment, for the 3D fragments.
     */
    public void setVideoFragment(final int tagId, final VideoTagItemFragment view) {
        if (videoFragments != null) {
            videoFragments.set(tagId, new WeakReference<VideoTagItemFragment>(view));
        }
    }

    @Override
    public void setVideoDetailPageView(VideoContract.VideoDetailPageView pageView) {
        detailPageView = new WeakReference<VideoContract.VideoDetailPageView>(pageView);
    }

    @Override
    public void setupVideoDetailData(long videoId) {
        CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoDetail((int) videoId,
                new OnlineResourceApi.ItemCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(VideoDetailBean detailBean) {
                        if (detailPageView != null && detailPageView.get() != null) {
                            detailPageView.get().updateDetailInfo(detailBean);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        if (detailPageView != null && detailPageView.get() != null) {
                            detailPageView.get().onPageError(error);
                        }
                    }
                });
    }

    @Override
    public void setupVideoRecommendList(long videoId) {
        CommonModelEntry.getInstance().getOnlineResourceManager().loadVideoRecommendList((int) videoId,
                new OnlineResourceApi.ListCallback<VideoDetailBean>() {
                    @Override
                    public void onSuccess(List<VideoDetailBean> list) {
                        if (list != null && detailPageView != null && detailPageView.get() != null) {
                            detailPageView.get().updateVideoRecommendList(list);
                        }
                    }
                });
    }

    /**
     * True only for a finished download (task state 2) whose file exists; fullPath then holds it.
     */
    @Override
    public boolean checkVideoCompleteAndGetPath(VideoDetailBean detailBean, StringBuilder fullPath) {
        if (DownloadManager.getInstance().getTaskState(detailBean.getId()) != 2) {
            return false;
        }
        // buildDownloadPaths writes the full file path into fullPath; the other two builders are
        // discarded.
        CommonModelEntry.getInstance().getTsDownloadManager().buildDownloadPaths(detailBean,
                new StringBuilder(), fullPath, new StringBuilder(), false);
        return FileHelper.isFileExists(fullPath.toString());
    }

    /**
     * Nothing is shared without a share link.
     */
    @Override
    public void onShareClick(VideoDetailBean detailBean) {
        if (TextUtils.isEmpty(detailBean.getShareLink()) || detailPageView == null || detailPageView.get() == null) {
            return;
        }
        // The share id is the numeric id as a string; text, description and link come from the
        // bean.
        ShareBean shareBean = new ShareBean();
        shareBean.setId("" + detailBean.getId());
        shareBean.setText(detailBean.getShareText());
        shareBean.setDescription(detailBean.getFullDesc());
        // Only the first small thumbnail is used, and it is skipped when the list is null or
        // empty.
        if (detailBean.getSmallThumbnails() != null && !detailBean.getSmallThumbnails().isEmpty()) {
            shareBean.setThumbnail(detailBean.getSmallThumbnails().get(0));
        }
        shareBean.setLink(detailBean.getShareLink());
        Bundle args = new Bundle();
        // The detail view reads the ShareBean from the dialog arguments under the key "shareBean".
        args.putParcelable("shareBean", shareBean);
        detailPageView.get().showShareDialog(args);
    }

    /**
     * Stores the video as paused (3) with nothing downloaded yet.
     */
    @Override
    public void updateVideoStatusInNonWifiScene(VideoDetailBean detailBean) {
        DownloadManager.getInstance().updateItem(detailBean.getId(), (short) 3, 0,
                new Gson().toJson(detailBean), true);
    }

    /**
     * Returns the task state; only state 0 queues a new download.
     */
    @Override
    public short checkToDownloadVideo(VideoDetailBean detailBean) {
        short state = DownloadManager.getInstance().getTaskState(detailBean.getId());
        if (state == 0) {
            CommonModelEntry.getInstance().getTsDownloadManager().addDownloadTask(detailBean);
        }
        return state;
    }

    /**
     * True only the first time: the stored 0 becomes 1.
     */
    public boolean isFirstOpen3DVideo() {
        return isFirstTime(PrefKeys.firstOpen3DVideo);
    }

    /**
     * Same one-time check as isFirstOpen3DVideo, under its own key, so the two flags are
     * independent.
     */
    public boolean isFirstOpenFullVideo() {
        return isFirstTime(PrefKeys.firstOpenFullVideo);
    }

    /**
     * Any nonzero stored value means the key was already used. The first call stores 1 and returns
     * true: a stored 0 gives true and then 1, and the next call gives false.
     */
    private boolean isFirstTime(String key) {
        if (ConfigManager.getInstance().getInt(key) != 0) {
            return false;
        }
        ConfigManager.getInstance().putInt(key, 1);
        return true;
    }

    @Override
    public EMemoryCheck checkMemory(VideoDetailBean detailData) {
        EMemoryCheck eRes = EMemoryCheck.E_MEMORY_CHECK_OK;

        long fileSize = getFileSize(detailData);

        boolean isPhoneStorage = StorageHelper.getPhoneStorage();
        long storageSizeRemove = StorageHelper.getAvailableStorageMemorySize(true); //Remove
        long storageSizePhone = StorageHelper.getAvailableInternalMemorySize(); //Phone
        boolean outOfMemory = false;

        if (isPhoneStorage) {
            outOfMemory = (fileSize > storageSizePhone);
            if (outOfMemory) {
                outOfMemory = (fileSize > storageSizeRemove);
                if (outOfMemory) {
                    eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                } else {
                    eRes = EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                }
            }
        } else { //External SD card
            // A negative removable size gives NOMEMORY at once, without checking the phone.
            if (storageSizeRemove >= 0) {
                outOfMemory = (fileSize > storageSizeRemove);
                if (outOfMemory) {
                    outOfMemory = (fileSize > storageSizePhone);
                    if (outOfMemory) {
                        eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                    } else {
                        eRes = EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                    }
                }
            } else {
                eRes = EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
            }
        }

        return eRes;
    }
}
