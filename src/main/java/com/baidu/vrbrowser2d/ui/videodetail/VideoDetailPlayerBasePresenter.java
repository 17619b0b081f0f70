/*
 * Player-side presenter that works between a PlayerView and a PlayerDelegate. It registers itself
 * with the view and with EventBus when constructed, and release() undoes both. Most actions (next
 * video, operations, errors, play time, fullscreen, recommend list) forward to the delegate when
 * one is set and otherwise do nothing or return null/false. It also holds local logic: one-time
 * first-open flags kept in ConfigManager, download completion and state lookups, storage-space
 * checks, share bundle building, and launching the player through an OpenUnityEvent built from the
 * detail and intent data. Connectivity events are turned into view callbacks.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.sw.library.config.ConfigManager;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.CommonModelEntry;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bean.VideoRequestBean;
import com.baidu.vrbrowser.common.tsdownloadmanager.DownloadManager;
import com.baidu.vrbrowser.common.unity.UnityDataConverter;
import com.baidu.vrbrowser.report.events.CommonStatisticEvent;
import com.baidu.vrbrowser.utils.FileHelper;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.StorageHelper;
import com.baidu.vrbrowser.utils.constants.PrefKeys;
import com.baidu.vrbrowser.utils.events.ConnectivityChangedEvent;
import com.baidu.vrbrowser2d.ui.unity.OpenUnityEvent;
import com.baidu.vrbrowser2d.ui.share.ShareBean;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VideoDetailPlayerBasePresenter implements VideoDetailContract.PlayerPresenter {

    private static final String TAG = "VideoDetailPlayerBasePresenter";

    /**
     * fragment view.
     */
    protected VideoDetailContract.PlayerView view;

    /**
     * controller.
     */
    protected VideoDetailContract.PlayerDelegate delegate;

    public VideoDetailPlayerBasePresenter(@NonNull VideoDetailContract.PlayerView view) {
        // The view gets this presenter straight away. PlayerBaseFragment stores it and calls
        // release() from onDestroy, which balances the EventBus registration made here.
        this.view = view;
        this.view.setPresenter(this);
        // register eventbus.
        EventBus.getDefault().register(this);
    }

    @Override
    public void setDelegate(VideoDetailContract.PlayerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public void start() {
        if (view != null) {
            // The view refreshes first, then the delegate is asked for the recommend list.
            view.onDataReady();
        }
        requestRecommendList();
    }

    @Override
    public void release() {
        // Unregisters from EventBus and clears references. After this, view and delegate calls
        // are skipped by their null checks.
        EventBus.getDefault().unregister(this);
        view = null;
        delegate = null;
    }

    @Override
    public void onEvent(VideoDetailContract.PresenterEvent eventID, Object data) {
        // Only DATA_CHANGED and NEXT_VIDEO_DATA_CHANGED reach the view. Other events are ignored.
        switch (eventID) {
            // 页面的数据加载完毕 此时刷新页面的UI
            case DATA_CHANGED:
                if (view != null) {
                    view.onDataReady();
                }
                break;
            case NEXT_VIDEO_DATA_CHANGED:
                // The instanceof test also rejects null data, so onDetailChanged never receives
                // null from here.
                if (view != null && data instanceof VideoDetailBean) {
                    VideoDetailBean dataNext = (VideoDetailBean) data;
                    view.onDetailChanged(dataNext);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean hasNextVideo() {
        boolean bRes = false;
        if (delegate != null) {
            // Returns the delegate's next-video answer; false when there is no delegate.
            bRes = delegate.hasNextVideo();
        }
        return bRes;
    }

    @Override
    public void playNextVideo() {
        if (delegate != null) {
            // Asks the delegate to play the next video.
            delegate.playNextVideo();
        }
    }

    @Override
    public VideoDetailBean getDetailBean() {
        VideoDetailBean videoDetailBean = null;
        if (delegate != null) {
            videoDetailBean = delegate.getDetailBean();
        }
        return videoDetailBean;
    }

    @Override
    public VideoRequestBean getIntentData() {
        VideoRequestBean videoDetailIntentData = null;
        if (delegate != null) {
            videoDetailIntentData = delegate.getPageInfo();
        }
        return videoDetailIntentData;
    }

    @Override
    public boolean checkFirstOpen3DVideo() {
        // A one-time flag: the first call reads 0, stores 1 and returns true. Every later call
        // reads 1 and returns false.
        boolean acquired = true;
        int res = ConfigManager.getInstance().getInt(PrefKeys.firstOpen3DVideo);
        if (res != 0) {
            acquired = false;
        } else {
            ConfigManager.getInstance().putInt(PrefKeys.firstOpen3DVideo, 1);
        }
        return acquired;
    }

    @Override
    public boolean checkFirstOpenFullVideo() {
        boolean acquired = true;
        int res = ConfigManager.getInstance().getInt(PrefKeys.firstOpenFullVideo);
        if (res != 0) {
            acquired = false;
        } else {
            ConfigManager.getInstance().putInt(PrefKeys.firstOpenFullVideo, 1);
        }
        return acquired;
    }

    @Override
    public boolean checkVideoCompleteAndGetPath(VideoDetailBean detailBean, StringBuilder fullSavePath) {
        boolean result = false;
        if (isDownloadComplete(detailBean.getId())) {
            StringBuilder downloadUrl = new StringBuilder();
            StringBuilder saveDir = new StringBuilder();
            CommonModelEntry.getInstance().getTsDownloadManager().buildDownloadPaths(detailBean, saveDir, fullSavePath, downloadUrl, false);

            if (FileHelper.isFileExists(fullSavePath.toString())) {
                result = true;
            }
        }
        return result;
    }

    private boolean isDownloadComplete(int id) {
        boolean bRes = false;
        DownloadManager dbHelper = DownloadManager.getInstance();
        if (dbHelper == null) {
            Logger.d(TAG, "dbHelper is null in IsVideoInDownloadTask");
        } else {
            // Only task state 2 counts as complete. Any other state, or a null DownloadManager,
            // gives false.
            if (dbHelper.getTaskState(id) == 2) {
                bRes = true;
            }
        }
        return bRes;
    }

    @Override
    public void exitFullscreenIfNeeded() {
        if (delegate != null) {
            delegate.exitFullscreenIfNeeded();
        }
    }

    @Override
    public void setLocked(Boolean isLock) {
        if (delegate != null) {
            delegate.setScreenLocked(isLock);
        }
    }

    @Override
    public void exitPage() {
        if (delegate != null) {
            delegate.exitPage();
        }
    }

    @Override
    public void onPlayClicked() {
        launchPlayer(true);
        // The player is launched first. Fullscreen is then left only in fullscreen and outside
        // VIDEO_CACHE mode. A null mode counts as not VIDEO_CACHE.
        if (isNeedFullscreen() && getVideoMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
            exitFullscreenIfNeeded();
        }
    }

    @Override
    public void toggleOrientation() {
        if (delegate != null) {
            delegate.toggleOrientation();
        }
    }

    @Override
    public void handleOperation(int oper) {
        if (delegate != null) {
            delegate.postOperation(oper);
        }
    }

    @Override
    public void handleOperationValue(int oper, int val) {
        if (delegate != null) {
            delegate.postOperationWithValue(oper, val);
        }
    }

    @Override
    public void handleOperationData(int oper, Object val) {
        if (delegate != null) {
            delegate.postOperationWithData(oper, val);
        }
    }

    @Override
    public void onError(int errorType) {
        if (delegate != null) {
            delegate.postErrorPage(errorType);
        }
    }

    @Override
    public void onPlayTime(int playtime) {
        if (delegate != null) {
            delegate.postPlaytime(playtime);
        }
    }

    @Override
    public boolean isNeedFullscreen() {
        return delegate != null ? delegate.isFullScreen() : false;
    }

    /**
     * POSTING delivers on the posting thread. Connected with hide-no-wifi set, or on wifi: retry.
     * On mobile: mobile tip. Offline: no-network notice. Connected on neither wifi nor mobile: nothing.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onConnectivityChanged(ConnectivityChangedEvent connectivityChangedEvent) {
        if (NetworkUtils.isNetworkConnected()) {
            if (NetworkUtils.isHideNoWifi()) {
                if (view != null) {
                    view.onRetry();
                }
            } else {
                if (NetworkUtils.isWifiConnected()) {
                    if (view != null) {
                        view.onRetry();
                    }
                } else if (NetworkUtils.isMobileConnected()) {
                    if (view != null) {
                        view.onMobileNetworkConnected();
                    }
                }
            }
        } else {
            if (view != null) {
                view.onNetworkDisconnected();
            }
        }
    }

    /**
     * Stops quietly when the view, its activity or the detail bean is missing. When the detail
     * bean is present, extras are built and handleOperation(2004) is posted.
     */
    private void launchPlayer(boolean isNeedLandscapeSwitchGuide) {
        if (view == null) {
            return;
        }

        Activity fragmentActivity = view.getHostActivity();
        if (fragmentActivity == null) {
            return;
        }

        VideoDetailBean detailData = getDetailBean();
        if (detailData != null) {

            Bundle extras = new Bundle();
            String strType = detailData.getType();
            if (isNeedLandscapeSwitchGuide) {
                // activityFrom is 3 for types FULL_3D_LR, FULL_3D_TB and FULL_2D, 4 for any other
                // non-null type, and -1 when the type is null.
                int activityFrom = -1;
                if (strType != null) {
                    if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                        activityFrom = 3;
                    } else {
                        activityFrom = 4;
                    }
                }

                extras.putInt("activityFrom", activityFrom);
                String videoTitle = detailData.getName();
                extras.putString("titleFrom", videoTitle);

            }
            VideoRequestBean intentData = getIntentData();

            // unity data
            if (intentData != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("brandSourcce", detailData.getBrandType());

                jsonObject.addProperty("pageFrom", intentData.getPageFrom());

                jsonObject.addProperty("pageExtent", intentData.getPageExtent());

                jsonObject.addProperty("feedId", intentData.getFeedId());
                jsonObject.addProperty("sortId", intentData.getSortId());

                jsonObject.addProperty("fromVideoPreview", 1);

                UnityDataConverter.fillVideoScene(detailData, jsonObject);
                extras.putString("param", jsonObject.toString());

                // Records the activity's current requested orientation, read before any change, so
                // the player receives it in the extras.
                int orientation = fragmentActivity.getRequestedOrientation();
                extras.putInt("orientation", orientation);
                Logger.d(TAG, jsonObject.toString());

                // The guide flag selects which OpenUnityEvent constructor is used: 1 with the
                // guide, or 0 and false without it.
                if (isNeedLandscapeSwitchGuide) {
                    EventBus.getDefault().post(new OpenUnityEvent(fragmentActivity, extras, 1, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
                } else {
                    EventBus.getDefault().post(new OpenUnityEvent(fragmentActivity, extras, 0, false, CommonStatisticEvent.EnterUnity.Source.kVideoPreview));
                }
            }

            handleOperation(2004);
        } else {
            Logger.d(TAG, "play button clicked! Detail video info is null.");
        }
    }

    @Override
    public void share() {
        VideoDetailBean data = getDetailBean();
        // Share only runs with a detail bean and a non-empty share link. The view receives a
        // bundle with the ShareBean and the report map, whose keys are numbers turned into
        // strings.
        if (data != null && !TextUtils.isEmpty(data.getShareLink())) {

            HashMap<String, Object> reportData = new HashMap<>();
            // for statistics report
            reportData.put(Integer.toString(1605), 2);
            reportData.put(Integer.toString(1607), data.getShareLink());
            reportData.put(Integer.toString(1), data.getShareText());

            ShareBean shareBean = new ShareBean();
            shareBean.setId("" + data.getId());
            shareBean.setText(data.getShareText());
            shareBean.setDescription(data.getFullDesc());
            // The thumbnail is the first entry of the small thumbnail list.
            shareBean.setThumbnail((String) data.getSmallThumbnails().get(0));
            shareBean.setLink(data.getShareLink());
            Bundle args = new Bundle();
            args.putParcelable("shareBean", shareBean);
            args.putSerializable("report", reportData);
            if (view != null) {
                // 这里是否不用controller 直接通知fragment自己处理分享
                view.showShareDialog(args);
            }
        }
    }

    @Override
    public void toggleStorage() {
        // Flips the stored preference between phone storage and the other storage.
        boolean bIsPhoneStorage = StorageHelper.getPhoneStorage();
        StorageHelper.setPhoneStorage(!bIsPhoneStorage);
    }

    @Override
    public VideoDetailContract.EMemoryCheck checkMemory() {
        VideoDetailContract.EMemoryCheck eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_OK;
        long fileSize = getFileSize();
        boolean isPhoneStorage = StorageHelper.getPhoneStorage();
        long storageSizeRemove = StorageHelper.getAvailableStorageMemorySize(true);
        long storageSizePhone = StorageHelper.getAvailableInternalMemorySize();
        if (isPhoneStorage) {
            if (fileSize > storageSizePhone) {
                if (fileSize > storageSizeRemove) {
                    eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                } else {
                    eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                }
            }
        } else {
            // A negative removable size is treated as no removable storage, so the result is
            // NOMEMORY without looking at the phone.
            if (storageSizeRemove >= 0) {
                if (fileSize > storageSizeRemove) {
                    if (fileSize > storageSizePhone) {
                        eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
                    } else {
                        eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_CHANGE;
                    }
                }
            } else {
                eRes = VideoDetailContract.EMemoryCheck.E_MEMORY_CHECK_NOMEMORY;
            }
        }

        return eRes;
    }

    /**
     * Returns 0 when there is no bean, no format list, no matching format, or the stored
     * definition is not 0 to 3.
     */
    private long getFileSize() {
        long size = 0;
        VideoDetailBean videoDetailBean = getDetailBean();
        if (videoDetailBean != null) {
            List<VideoDetailBean.VideoFormat> ftBeanList = videoDetailBean.getFt();
            if (ftBeanList != null) {
                int id = videoDetailBean.getId();
                // The stored definition for this video picks the format: 0 uses the default
                // download format, and 1, 2 and 3 search for HIGH, LOW and SUPER.
                switch (DownloadManager.getInstance().getDefinition(id)) {
                    case 0:
                        //auto
                        VideoDetailBean.VideoFormat ftBean = videoDetailBean.getDefaultDownloadFt();
                        if (ftBean != null) {
                            size = Long.parseLong(ftBean.getFileSize());
                        }
                        break;

                    case 1:
                        for (int i = 0; i < ftBeanList.size(); i++) {
                            ftBean = ftBeanList.get(i);
                            if (ftBean != null) {
                                String type = ftBean.getType();
                                if (type.equals("HIGH")) {
                                    size = Long.parseLong(ftBean.getFileSize());
                                    // This break leaves only the for loop, so the first matching
                                    // format wins, and then the case's own break ends the switch.
                                    break;
                                }
                            }
                        }
                        break;

                    case 2:
                        for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                            ftBean = ftBeanList.get(i);
                            if (ftBean != null) {
                                String type = ftBean.getType();
                                if (type.equals("LOW")) {
                                    size = Long.parseLong(ftBean.getFileSize());
                                    break;
                                }
                            }
                        }
                        break;

                    case 3:
                        for (int i = 0; i < videoDetailBean.getFt().size(); i++) {
                            ftBean = ftBeanList.get(i);
                            if (ftBean != null) {
                                String type = ftBean.getType();
                                if (type.equals("SUPER")) {
                                    size = Long.parseLong(ftBean.getFileSize());
                                    break;
                                }
                            }
                        }
                        break;

                    default:
                        break;
                }
            }
        }

        return size;
    }

    @Override
    public void downloadDetail() {
        VideoDetailBean detailBean = getDetailBean();
        if (detailBean != null) {
            Gson gson = new Gson();
            // The whole detail bean is serialized to JSON and stored with the task.
            DownloadManager.getInstance().addTask(detailBean.getId(), (short) 3, 0, gson.toJson(detailBean), true);
        }
    }

    @Override
    public short downloadCurrent() {
        // Returns the video's current task state. A new download task is added only when that
        // state is 0. With no detail bean it returns 0 and adds nothing.
        short nRes = 0;
        VideoDetailBean detailBean = getDetailBean();
        if (detailBean != null) {
            int id = detailBean.getId();
            nRes = getTaskState(id);
            if (nRes != 0) {
                Logger.d(TAG, "Video id " + Integer.toString(id) + " has been downloaded!");
            } else {
                CommonModelEntry.getInstance().getTsDownloadManager().addDownloadTask(detailBean);
            }
        }

        return nRes;
    }

    private short getTaskState(int id) {
        // 0 when DownloadManager is unavailable. For a non-null manager, downloadCurrent would
        // then add a task.
        short nRes = 0;
        DownloadManager dbHelper = DownloadManager.getInstance();
        if (dbHelper == null) {
            Logger.d(TAG, "dbHelper is null in IsVideoInDownloadTask");
        } else {
            nRes = dbHelper.getTaskState(id);
        }

        return nRes;
    }

    @Override
    public VideoDetailContract.VideoDetailMode getVideoMode() {
        // null without a delegate. onPlayClicked treats null as not VIDEO_CACHE.
        VideoDetailContract.VideoDetailMode videoDetailMode = null;
        if (delegate != null) {
            videoDetailMode = delegate.getDetailMode();
        }
        return videoDetailMode;
    }

    private void requestRecommendList() {
        // start calls this after the view refresh, so recommendations are requested only when a
        // delegate is already set.
        if (delegate != null) {
            delegate.requestRecommendList();
        }
    }
}
