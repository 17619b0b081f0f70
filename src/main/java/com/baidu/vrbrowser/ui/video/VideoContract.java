/*
 * Defines the contract between one presenter and the video screens: the panoramic and regular
 * video lists, the tag tabs, the detail page and the cached-download list. Each view interface
 * extends BaseView typed to the same Presenter, so every screen talks to one presenter type. The
 * presenter is handed the detail, cached and tag-head views through its setter and setup methods.
 */
package com.baidu.vrbrowser.ui.video;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

import java.util.List;

public interface VideoContract {

    public interface Presenter extends BasePresenter {

        void setupVideoPanoramicFragmentData();

        void loadMorePanoramicData(boolean internal);

        void refreshPanoramicData();

        void setupVideoVideoFragmentData();

        void loadMoreVideoData(boolean internal);

        void refreshVideoData();

        /**
         * Takes two head views, one for the panoramic tab and one for the regular video tab.
         */
        void setupVideoTabHeadView(VideoPanoramicTagView panoramicTabHeadView, VideoPanoramicTagView videoTabHeadView);

        void switchToFirstTabItem(int index);

        /**
         * The title, category id and index together identify one tag tab; the refresh and
         * load-more calls below take the same three values.
         */
        void setupVideoTagData(String titleStr, String categoryId, int index);

        void refreshVideoTagData(String titleStr, String categoryId, int index);

        void loadMoreVideoTagData(String titleStr, String categoryId, int index);

        void setupVideoVideoTagFragment(List<VideoVideoTagFragmentBase> fragments);

        void setupVideoPanoramicTagFragment(List<VideoPanoramicTagFragmentBase> fragments);

        void setupVideoDetailData(long videoId);

        void setVideoDetailPageView(VideoDetailPageView view);

        void checkToDownloadVideo(VideoDetailBean data);

        long getFileSize(VideoDetailBean data);

        void setupVideoCachedData();

        void setVideoCachedView(VideoCachedView view);

        void OnCachedItemBtnStatusClicked(VideoDetailBean data);

        void updateVideoStatusInNonWifiScene(VideoDetailBean data);

        /**
         * The video id and the download URL are passed together to identify the stored item.
         */
        void deleteOneDbItem(long videoId, String downloadUrl);
    }

    public interface VideoPanoramicView extends BaseView<Presenter> {

        void setAdapter(List adapter);

        void refreshAdapter();

        void appendAdapter();

        void onNetworkConnectionSuccess();
    }

    /**
     * Declares the same four methods as VideoPanoramicView, but as a separate type.
     */
    public interface VideoFragmentView extends BaseView<Presenter> {

        void setAdapter(List adapter);

        void refreshAdapter();

        void appendAdapter();

        void onNetworkConnectionSuccess();
    }

    public interface VideoPanoramicTagView extends BaseView<Presenter> {

        void switchToFirstItem();
    }

    public interface VideoDetailPageView extends BaseView<Presenter> {

        void updateDetailPageView(VideoDetailBean data);
    }

    public interface VideoCachedView extends BaseView<Presenter> {

        void setAdapter(List adapter);

        void switchToUnityActivity(VideoDetailBean data);

        /**
         * Position selects an item in the cached list; length and offset are longs so that large
         * file sizes fit.
         */
        void setDownloadStatus(int position, int status, long length, long offset);
    }
}
