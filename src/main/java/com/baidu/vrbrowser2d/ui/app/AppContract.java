/*
 * Groups the view and presenter interfaces of the app store screens: the page with its tab and
 * list sub-views, the detail screen, and the recommend and download lists. Views that extend
 * PresenterBindable receive their presenter through setPresenter, as AppDetailFragment does by
 * casting it, and presenters that extend Releasable expose release. User actions flow from a view
 * to its presenter as list positions or app ids, and presenters push AppDetailBean data back
 * through the show and update methods.
 */
package com.baidu.vrbrowser2d.ui.app;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;
import com.baidu.vrbrowser.common.bean.AppDetailBean;

import java.util.List;

public class AppContract {
    /**
     * The page view does not draw items itself; it hands out its tab and list sub-views, each
     * bound to its own presenter.
     */
    public interface AppPageView extends PresenterBindable<AppContract.AppPagePresenter> {

        void showLoading();

        void hideLoading();

        AppTabView tabView();

        AppListView listView();

    }

    interface AppTabView extends PresenterBindable<AppTabPresenter> {
        void showLoading();

        void showTabItem(AppDetailBean appDetailBean);

        void showTabItems(List<AppDetailBean> appDetailBean);

        void showEmpty();

        void hideLoading();

    }

    interface AppListView extends PresenterBindable<AppListPresenter> {

        void showLoading();

        void showToast(int messageRes);

        void showAppItem(AppDetailBean appDetailBean);

        void showAppList(List<AppDetailBean> appDetailBean);

        void setRefreshing(boolean refreshing);

        void showEmpty();

        /**
         * Reports an error for one row, addressed by its list position, rather than for the whole
         * list.
         */
        void showItemError(int position);

        void hideLoading();

    }

    interface AppTabPresenter extends Releasable {

        void onTabSelected(int position);

    }

    interface AppListPresenter extends Releasable {

        void onRefresh();

        void onRetry();

        void onLoadMore();

        void onItemClick(int position);

        void onItemDownload(int position);

        void onItemOpen(int position);
    }

    interface AppDetailView extends PresenterBindable<AppContract.AppDetailPresenter> {
        void showToast(int resId);

        void showAppDetail(AppDetailBean appDetailBean);

        void showWifiDialog();

        void finishPage();

        void updateAppStatus(AppDetailBean appDetailBean);
    }

    /**
     * Implemented for the detail screen: onClose gets true from the close button and false from a
     * back press, and startDownload is called with the id of the app being shown.
     */
    interface AppDetailPresenter extends Releasable {
        void onClose(boolean isUserClick);

        void onStatusChange(int status);

        void startDownload(int appId);

        void onFrameClick();
    }

    public interface AppPagePresenter extends Releasable {
        void onBack();
    }

    /**
     * Unlike the bindable views, this pair and the recommend and download pairs declare
     * setPresenter with a concrete presenter type, and their presenters begin with start instead
     * of exposing release.
     */
    public interface View {
        void setPresenter(Presenter presenter);

        void showNetworkUnAvailableToast();

        void startSearchActivity();
    }

    public interface Presenter {
        void start();

        void searchApp();
    }

    interface RecommendView {
        void setPresenter(RecommendPresenter presenter);

        void showLoadIndicator();

        void hideLoadIndicator();

        void showNoNetWorkTips(boolean show);

        void loadData(List<AppDetailBean> data);

        void updateData(AppDetailBean data);

        void clearData();

        void showToast(int resId);

        void showNoWifiDownloadDialog(int appId);
    }

    interface RecommendPresenter {
        void start();

        void startDownload(int appId);

        void stopDownload(int appId);

        void onItemOperatorAreaClick(int appId);

        void refreshRecommendData();

        void loadMoreRecommendData();
    }

    interface DownloadView {
        void setPresenter(DownloadPresenter presenter);

        void showLoadIndicator();

        void hideLoadIndicator();

        void loadData(List<AppDetailBean> data);

        void updateData(AppDetailBean data);

        void clearData();
    }

    interface DownloadPresenter {
        void start();

        void onItemOperatorAreaClick(int appId);
    }

    public enum AppLoaderId {
        kLoaderLocal,
        kLoaderRemote,
        kLoaderDetail,
    }
}
