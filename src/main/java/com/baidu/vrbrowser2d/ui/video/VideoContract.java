/*
 * Declares the view and presenter contracts for the video screens: each view interface lists the
 * callbacks a presenter drives, and the single Presenter interface carries the requests the views
 * make. In the code shown, VideoTagFragment implements VideoTagView and VideoPanoramicFragment
 * implements VideoPanoramicView, and both call the presenter through VideoPresenter.getInstance()
 * rather than through a bound reference. A tag fragment passes its page type, tag name and tag
 * index as the three arguments of the refresh, load-more and cached-load calls. It sends no
 * further load-more request until onLoadMoreDone arrives.
 */
package com.baidu.vrbrowser2d.ui.video;

import android.os.Bundle;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;
import com.baidu.vrbrowser.common.bean.PageConfigBean;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.videolist.VideoListConfig;

import java.util.ArrayList;
import java.util.List;

public interface VideoContract {
    /**
     * Views bound through PresenterBindable receive the presenter as an Object in setPresenter, so
     * the implementations shown cast it to Presenter.
     */
    interface VideoGridView extends PresenterBindable<Presenter> {
        void showGridItems(List videos);

        void onLoadMoreDone();

        void refreshGrid();

        void onNetworkRestored();
    }

    /**
     * Implemented by VideoTagFragment, one instance per category tab; its onLoadMoreDone is what
     * allows that fragment to send its next load-more request.
     */
    interface VideoTagView extends PresenterBindable<Presenter> {
        void setVideos(List videos);

        void onNetworkConnected();

        void onLoadMoreDone();

        void onVideosUpdated();
    }

    /**
     * Implemented by VideoPanoramicFragment; showTab may arrive before the pager exists, in which
     * case the index is kept and applied once the view is built.
     */
    interface VideoPanoramicView extends PresenterBindable<Presenter> {
        void showTab(final int tabIdx);

        void showConnectionError();
    }

    interface VideoListView extends PresenterBindable<Presenter> {
        void openCachedVideoDetail(final ArrayList<String> videoJsons);

        void updateItemStatus(final int id, final int status, final long fileSize, final long downloadSize);

        void showVideos(List videos);

        void showVideo(final VideoDetailBean videoInfo);
    }

    interface Presenter extends Releasable {
        void selectTab(final int nType);

        void attachListView(VideoListView videoListView);

        void loadCachedVideoList();

        void setVideoItems(List<VideoTagItemFragment> videoItems);

        /**
         * VideoPanoramicFragment passes its per-tab fragment list here after building its tabs and
         * passes null when it is destroyed, so implementations have to accept null.
         */
        void setTagViews(List<VideoTagFragment> tagViews);

        void bindTagViews(VideoPanoramicView panoramicView, VideoPanoramicView panoramicTagView);

        void saveVideoListCache();

        boolean reloadListConfigIfUpdated();

        List<String> getCategoryNames();

        PageConfigBean.PageNameBean getPageInfo(VideoListConfig.PageType pageType);

        // 针对VRTagFragment，3D TagFragment，需将获取的视频数据传递给活用界面对应的不同的视图层去显示
        void refreshVideos(final String videoType, final String requestTag, final int tagId);

        // 加载更多视频
        void loadMoreVideos(final String videoType, final String requestTag, final int tagId);

        /**
         * Called by a tag fragment when it shows its grid, on creation or after the network
         * returns; the arguments are the same page type, tag name and tag index used by
         * refreshVideos.
         */
        void loadCachedVideos(final String videoType, final String requestTag, final int tagId);

        void deleteCachedVideo(final long id, final String url);

        void onVideoSelected(VideoDetailBean videoDetailBean);

        /**
         * Three-way result of checkMemory, ordered from enough memory, through memory low enough
         * to need a switch, to too little to play.
         */
        enum EMemoryCheck {
            E_MEMORY_CHECK_OK, // 内存足够
            E_MEMORY_CHECK_CHANGE, // 内存不足，需要切换
            E_MEMORY_CHECK_NOMEMORY // 内存已经吃紧，不宜播放
        }

        long getFileSize(
                final VideoDetailBean detailBean);

        EMemoryCheck checkMemory(VideoDetailBean videoDetailBean);

        void setVideoDetailPageView(VideoDetailPageView view);

        void setupVideoDetailData(long videoId);

        void setupVideoRecommendList(long videoId);

        boolean checkVideoCompleteAndGetPath(VideoDetailBean detailBean, StringBuilder fullPath);

        void onShareClick(VideoDetailBean detailBean);

        void updateVideoStatusInNonWifiScene(VideoDetailBean detailBean);

        short checkToDownloadVideo(VideoDetailBean detailBean);
    }

    /**
     * The preview detail screen: the presenter hands it the detail, the recommendations, the
     * share arguments, load errors and network changes.
     */
    interface VideoDetailPageView {
        /**
         * Unlike the other views, this one does not extend PresenterBindable and takes the
         * presenter already typed.
         */
        void setPresenter(Presenter presenter);

        void onNetworkNoAvailable();

        void onWifiNoAvailable();

        void onWifiAvailable();

        void showShareDialog(Bundle args);

        void updateDetailInfo(VideoDetailBean detailData);

        void updateVideoRecommendList(List<VideoDetailBean> list);

        void onPageError(String exceptionCode);
    }
}
