/*
 * Presenter for the home screen; it registers itself with the view when constructed and keeps the
 * FeedsPresenter of the hosted feeds fragment. Calls are expected in this order: view creation,
 * addFeedsFragment, onFeedsFragmentAdded; after that, page moves and refresh go to the feeds
 * presenter. A search-bar click opens the search activity when the view is active and the network
 * check passes, and it posts a statistics event every time.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.baidu.sw.library.app.BaseApplication;
import com.baidu.sw.library.utils.LogUtils;
import com.baidu.vrbrowser.report.events.SearchStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;
import com.baidu.vrbrowser.utils.SafeCheck;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;
import com.baidu.vrbrowser2d.ui.search.SearchActivity;
import com.baidu.vrbrowser2d.ui.views.ToastCustom;
import com.baidu.vrbrowser.report.constant.ReportConst;

import org.greenrobot.eventbus.EventBus;

public class HomePresenter implements HomeContract.Presenter {

    private static final String TAG = "HomePresenter";

    private HomeContract.View mView;


    private FeedsPresenter mFeedsPresenter;

    public HomePresenter(@NonNull HomeContract.View view) {
        mView = view;
        // Registering here gives the view its presenter before onCreateView needs it.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        LogUtils.d(TAG, "start to request data from network");
    }

    @Override
    public void onCreateView() {
        mView.addFeedsFragment();
    }

    @Override
    public void onFeedsFragmentAdded(FeedsPresenter feedsPresenter) {
        mFeedsPresenter = feedsPresenter;
    }

    @Override
    public void handleTransactionToHomePage() {
        // There is no null check here or in refresh, so both need onFeedsFragmentAdded to have run
        // first; handleTransactionFromHomePage does allow the presenter to be missing.
        mFeedsPresenter.setActive(true);
    }
    @Override
    public void handleTransactionFromHomePage() {
        if (null != mFeedsPresenter) {
            mFeedsPresenter.setActive(false);
        }
    }

    @Override
    public void handleCollapsingSearchBarClick() {
        switchToSearchActivity();
        // Posted whether or not the search screen opened.
        EventBus.getDefault().post(new SearchStatisticEvent.SearchBarClick(SearchStatisticEvent.TabType.TabType_Home));
    }

    @Override
    public void refresh() {
        mFeedsPresenter.startHeaderRefreshing();
    }

    private void switchToSearchActivity() {
        if (checkViewAndNetworkAvailable()) {
            Bundle bundle = new Bundle();
            bundle.putInt("searchFrom", ReportConst.SEARCH_FROM_HOME);
            mView.startActivityWithExtras(SearchActivity.class, bundle);
        }
    }

    private boolean checkViewAndNetworkAvailable() {
        boolean bRes = false;
        if (null != mView && mView.isActive()) {
            Context context = BaseApplication.getContext();
            // When checkToShowNetworkFailed returns true, a toast reports the connection failure
            // and false is returned; a detached view also returns false, without a toast.
            if (NetworkHelper.checkToShowNetworkFailed()) {
                SafeCheck.checkNotNull(context);
                ToastCustom.makeText(context, R.string.connection_fail_tips, Toast.LENGTH_SHORT).show();
            } else {
                bRes = true;
            }
        }

        return bRes;
    }
}
