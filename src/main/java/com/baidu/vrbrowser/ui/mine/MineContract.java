package com.baidu.vrbrowser.ui.mine;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;
import com.baidu.sw.library.basemodule.update.Updater;

/**
 * Mine Contract.
 */
public interface MineContract {

    public interface Presenter extends BasePresenter {
        /**
         * setup the current Mine Fragment reference.
         * @param MineFragment the current Mine Fragment reference.
         */
        public void setupMineFragment(View MineFragment);

        /**
         * check whether need to update or not.
         */
        public void checkUpdate(Updater.OnUpdateListener updateListener);

    }

    public interface View extends BaseView<Presenter> {
        /**
         * When the network connect, calling this function.
         */
        public void onNetworkConnectionSuccess();
    }
}
