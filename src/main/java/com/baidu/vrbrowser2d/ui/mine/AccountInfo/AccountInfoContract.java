/*
 * Defines how the account info screen talks to its logic: the view shows and closes, and the
 * presenter saves the chosen sex and typed age.
 */
package com.baidu.vrbrowser2d.ui.mine.AccountInfo;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface AccountInfoContract {

    interface View extends BaseView<Presenter> {
        void showSex(int sex);

        void showAge(String age);

        void toastMessage(int stringId, boolean longPeriod);

        void finish();
    }

    interface Presenter extends BasePresenter
    {
        void saveAccountInfo(int sex, String age);
    }
}
