/*
 * Shared page presenter logic. It parses the launching intent into a request bean, holds the
 * detail bean and the fullscreen flag, and forwards page-level requests either to the view
 * (fullscreen changes, screen lock, closing) or to a parent presenter (next video,
 * recommendations, detail mode). The constructor registers this presenter with the view; the
 * fragment then calls parseIntent and start, which builds the child fragments and posts a first
 * statistic. Each statistics method fills the shared page fields from the detail and request
 * beans, then posts its event on the default EventBus.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.bean.VideoRequestBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailBasePresenter implements VideoDetailContract.VideoDetailPagePresenter{

    private static final String TAG = "VideoDetailPage3DPresenter";
    private VideoRequestBean pageInfo;
    private VideoDetailBean detailBean;
    private VideoDetailContract.VideoDetailType detailType = VideoDetailContract.VideoDetailType.VIDEODETAIL_UNKNOW;

    //all fullscreen state will be recorded here
    protected boolean isFullScreen = false;

    /**
     * Set in the constructor and nulled by detach; every use in this class checks it first, so
     * calls after the fragment is destroyed do nothing.
     */
    protected VideoDetailContract.VideoDetailPageView view;

    /**
     * Supplies detail mode, next video and recommendations; when it is null, the delegating
     * methods return null or false or do nothing.
     */
    protected VideoDetailContract.VideoDetailPresenterContract parent;


    public VideoDetailBasePresenter(@NonNull VideoDetailContract.VideoDetailPageView view, VideoDetailContract.VideoDetailPresenterContract parent) {
        this.view = view;
        this.parent = parent;
        // Hands this presenter to the view at construction, so the fragment's presenter field is
        // filled without a separate attach call.
        view.setPresenter(this);
    }

    @Override
    public void start() {
        if (view != null) {
            view.initFragments();
            // Posted after initFragments, so the child fragments and their presenters are already
            // in place when this statistic goes out.
            postOperation(130);
        }
    }

    @Override
    public void detach() {
        view = null;
        parent = null;
    }

    /**
     * parse intent fields
     */
    @Override
    public void parseIntent(Intent intent) {
        // Each call replaces any earlier request bean. Only extras present in the intent are
        // copied, so absent keys keep the bean's own defaults. The intent must not be null.
        pageInfo = new VideoRequestBean();
        if (pageInfo != null) {
            if (intent.hasExtra("videoName")) {
                String videoName = intent.getStringExtra("videoName");
                pageInfo.setVideoName(videoName);
            }
            if (intent.hasExtra("videoTag")) {
                String strVideoTag = intent.getStringExtra("videoTag");
                pageInfo.setStrVideoTag(strVideoTag);
            }
            if (intent.hasExtra("pageFrom")) {
                // Since hasExtra already confirmed the key, getIntExtra falls back to the default
                // only when the key holds a non-int value. The default is -1 here and for feedId,
                // and 0 for sortId.
                int pageFrom = intent.getIntExtra("pageFrom", -1);
                pageInfo.setPageFrom(pageFrom);
            }

            if (intent.hasExtra("pageExtent")) {
                String pageExtent = intent.getStringExtra("pageExtent");
                pageInfo.setPageExtent(pageExtent);
            }
            if (intent.hasExtra("feedId")) {
                int feedId = intent.getIntExtra("feedId", -1);
                pageInfo.setFeedId(feedId);
            }
            if (intent.hasExtra("sortId")) {
                int sortId = intent.getIntExtra("sortId", 0);
                pageInfo.setSortId(sortId);
            }
        }
    }

    @Override
    public void dispatchEvent(VideoDetailContract.PresenterEvent eventID, Object data) {

    }

    @Override
    public void setDetailBean(VideoDetailBean videoDetailBean) {
        detailBean = videoDetailBean;
    }

    @Override
    public boolean isFullScreen() {
        return isFullScreen;
    }

    @Override
    public void setFullScreen(boolean fullScreen) {
        isFullScreen = fullScreen;
    }

    public VideoDetailBean getDetailBean() {
        return detailBean;
    }

    public VideoRequestBean getPageInfo() {
        return pageInfo;
    }

    @Override
    public void setDetailType(VideoDetailContract.VideoDetailType type) {
        detailType = type;
    }


    public void playNextVideo() {
        if (parent != null) {
            parent.playNextVideo();
        }
    }

    public boolean hasNextVideo() {
        // False when no parent is attached.
        boolean bRes = false;
        if (parent != null) {
            bRes = parent.hasNextVideo();
        }
        return bRes;
    }

    //=============  statistics functions =====================================

    private VideoPageStatisticEvent.VideoType getVideoType() {
        VideoPageStatisticEvent.VideoType type = VideoPageStatisticEvent.VideoType.VideoType_Default;
        if (detailBean != null) {
            String strType = detailBean.getType();
            if (strType != null) {
                if (strType.equals("FULL_3D_LR") || strType.equals("FULL_3D_TB") || strType.equals("FULL_2D")) {
                    type = VideoPageStatisticEvent.VideoType.VideoType_Panoramic;
                } else {
                    type = VideoPageStatisticEvent.VideoType.VideoType_video;
                }
            }
        }
        return type;
    }

    /**
     * finish current page
     */
    @Override
    public void finishPage() {
        // The statistic is posted before the activity is closed, while the beans still describe
        // the page.
        postOperation(2005);
        if (view != null) {
            view.closeActivity();
        }
    }

    public void exitPage() {
        finishPage();
    }

    public void toggleOrientation() {
        if (view != null) {
            // The view's enter and exit methods update isFullScreen, so the statistic posted
            // afterwards reports the new state. With the 3D fragment, starting from false it
            // enters fullscreen, the flag becomes true and the event carries isFullScreen 2.
            if (isFullScreen) {
                view.exitFullscreen();
            } else {
                view.enterFullscreen();
            }
        }
        postOperation(2100);
    }

    public void setScreenLocked(boolean isLock) {
        if (view != null) {
            view.setScreenLocked(isLock);
        }
    }

    public void exitFullscreenIfNeeded() {
        if (isFullScreen && view != null) {
            view.exitFullscreen();
        }
    }

    /**
     * fill common fields of statistics
     */
    public void fillCommonFields(VideoPageStatisticEvent.VideoPageInfo commonFields) {
        // Fields are filled only when both beans exist; otherwise the event keeps whatever its
        // constructor put in info.
        if (detailBean != null && pageInfo != null) {
            commonFields.title = detailBean.getName();
            commonFields.videoId = detailBean.getId();
            commonFields.brandSource = detailBean.getBrandType();
            commonFields.pageSource = pageInfo.getPageFrom();
            commonFields.sortId = detailBean.getSortId();
            commonFields.feedId = pageInfo.getFeedId();
            commonFields.sourceType = detailBean.getResourceType();
            commonFields.extent = pageInfo.getPageExtent();
            // Fullscreen is reported as 2 and the normal layout as 1.
            commonFields.isFullScreen = isFullScreen() ? 2 : 1;
        }
    }

    /**
     * post simple stats event
     */
    public void postOperation(int oper) {
        VideoPageStatisticEvent.SimpleOperationEvent videoOperation = new VideoPageStatisticEvent.SimpleOperationEvent(oper);
        fillCommonFields(videoOperation.info);
        EventBus.getDefault().post(videoOperation);
    }

    /**
     * post stats event with int value
     */
    public void postOperationWithValue(int oper, int val) {
        VideoPageStatisticEvent.OperationEvent videoOperation = new VideoPageStatisticEvent.OperationEvent(oper, val);
        fillCommonFields(videoOperation.info);
        EventBus.getDefault().post(videoOperation);
    }

    public void postOperationWithData(int oper, Object val) {
        VideoPageStatisticEvent.OperationEvent videoOperation = new VideoPageStatisticEvent.OperationEvent(oper, val);
        fillCommonFields(videoOperation.info);
        EventBus.getDefault().post(videoOperation);
    }

    public void postPlaytime(int playtime) {
        // No event is posted without a detail bean, since the duration extra comes from it.
        if (detailBean != null) {
            VideoPageStatisticEvent.PlayTimeEvent videoPlaytime = new VideoPageStatisticEvent.PlayTimeEvent(playtime);
            fillCommonFields(videoPlaytime.info);
            videoPlaytime.extra = detailBean.getDuration();
            EventBus.getDefault().post(videoPlaytime);
        }
    }

    public void postErrorPage(int errorType) {
        VideoPageStatisticEvent.ErrorEvent showErrorPage = new VideoPageStatisticEvent.ErrorEvent(errorType);
        fillCommonFields(showErrorPage.info);
        EventBus.getDefault().post(showErrorPage);
    }

    //===============statistics functions end =================================

    // delegate requests
    public void requestRecommendList() {
        if (parent != null) {
            parent.requestRecommendList();
        }
    }

    public void requestFullscreen() {
        if (view != null) {
            view.enterFullscreen();
        }
    }

    @Override
    public VideoDetailContract.VideoDetailMode getDetailMode() {
        // Null when no parent is attached, for example after detach; callers that compare against
        // VIDEO_CACHE then take the non-cache path.
        return parent != null ? parent.getDetailMode() : null;
    }

}
