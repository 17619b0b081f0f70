/*
 * Defines the two sides of the account page: the view shows login state, opens the login or
 * account screens and stores an update flag, while the presenter handles clicks and runs the
 * update check.
 */
package com.baidu.vrbrowser2d.ui.mine;

import android.app.Activity;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface MineContract {
    interface View extends BaseView<Presenter> {
        boolean isActive();

        Activity getAttachedActivity();

        void updateLoginState(boolean isLogin, String userName, String iconUrl);

        void toLoginActivity();

        void toAccountInfoActivity();

        /**
         * 标记是否有可用的更新
         *
         * @param shouldUpdate true: 有更新, false: 没有更新
         */
        void markShouldUpdate(boolean shouldUpdate);
    }

    interface Presenter extends BasePresenter {
        void checkUpdate();

        void loginClick();

        void accountClick();

        void headerClick();
    }

}
