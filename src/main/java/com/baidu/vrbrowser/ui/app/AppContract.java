/*
 * Groups the enums and interfaces through which the app-store screens and their presenter talk.
 * Presenter methods that attach, detach or react to clicks take a FragmentType so one presenter
 * can serve the recommend, download and detail screens, and each view interface shares
 * updateAppStatus(position, appStatus, totalBytes, curBytes) for pushing download progress.
 */
package com.baidu.vrbrowser.ui.app;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public class AppContract {

    public enum GetDataType {
        SetAdapter,
        Refresh,
        LoadMore,
    }

    /**
     * Identifies which screen a presenter call belongs to; AppDetailActivity attaches and detaches
     * itself as Detail.
     */
    public enum FragmentType {
        Recommend,
        Download,
        Detail,
    }

    public interface Presenter extends BasePresenter {

        void attachView(BaseView<Presenter> view, FragmentType type);

        void detachView(FragmentType type);

        /**
         * isClick tells the presenter whether the call came from a user click; AppDetailActivity
         * always passes true.
         */
        void onButtonClick(AppDetailBean info, FragmentType type, boolean isClick);

        void setupRecommendData();

        void setupDownloadData();

        void setupDetailData(int appId);

        void refreshRecommendData();

        void loadMoreRecommendData();

        void refreshDownloadData();
    }

    interface DetailView extends BaseView<Presenter> {

        void setData(AppDetailBean info);

        /**
         * position is matched against the shown app's id in AppDetailActivity, and totalBytes and
         * curBytes feed its progress percentage.
         */
        void updateAppStatus(int position, int appStatus, long totalBytes, long curBytes);
    }

    interface DownloadView extends BaseView<Presenter> {

        void setAdapter(List<AppDetailBean> info);

        void updateAppStatus(int position, int appStatus, long totalBytes, long curBytes);

        /**
         * isHaveMore tells the download list whether more data can follow the refresh.
         */
        void onRefresh(boolean isHaveMore);

    }

    interface RecommendView extends BaseView<Presenter> {

        void setAdapter(List<AppDetailBean> info);

        void updateAppStatus(int position, int appStatus, long totalBytes, long curBytes);

        void onRefresh();

        void onLoadMore();

        void onNetworkConnectionSuccess();

    }

}
