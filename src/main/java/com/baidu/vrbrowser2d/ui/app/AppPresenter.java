package com.baidu.vrbrowser2d.ui.app;

import com.baidu.vrbrowser.utils.NetworkHelper;

/**
 * The Presenter of App Tab. It also handles the app search action.
 *
 */
public class AppPresenter implements AppContract.Presenter {
    /**
     * Each constructor overwrites this, and nothing clears it; getInstance() returns null until a
     * presenter is built.
     */
    private static AppPresenter INSTANCE;

    private AppContract.View mView;

    public AppPresenter(AppContract.View view) {
        mView = view;

        if (mView != null) {
            mView.setPresenter(this);
        }

        INSTANCE = this;
    }

    /**
     * @return the most recently created presenter
     */
    public static AppPresenter getInstance() {
        return INSTANCE;
    }

    @Override
    public void start() {
    }

    @Override
    public void searchApp() {
        // Without a network only a toast is shown and the search screen is not opened.
        if (!NetworkHelper.isNetworkAvailable()) {
            mView.showNetworkUnAvailableToast();
        } else {
            mView.startSearchActivity();
        }
    }
}
