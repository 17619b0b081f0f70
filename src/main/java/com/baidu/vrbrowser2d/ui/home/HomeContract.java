/*
 * Pairs the home screen's presenter and view: the view hosts the feeds fragment and starts
 * activities, while the presenter reacts to view creation, the added feeds fragment, moves to and
 * from the home page, search-bar clicks and refresh requests.
 */
package com.baidu.vrbrowser2d.ui.home;

import android.os.Bundle;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;

public interface HomeContract {
    interface Presenter extends BasePresenter {

        void onCreateView();

        void onFeedsFragmentAdded(FeedsPresenter feedsPresenter);

        void handleTransactionToHomePage();

        void handleTransactionFromHomePage();

        void handleCollapsingSearchBarClick();

        void refresh();
    }

    interface View extends BaseView<Presenter>{

        boolean isActive();

        void addFeedsFragment();

        void startActivityWithExtras(Class<?> activityClass, Bundle extras);
    }
}
