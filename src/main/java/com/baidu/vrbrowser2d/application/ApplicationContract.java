/*
 * Declares the view–presenter contract for the application layer: the view reports foreground
 * state, while the presenter exposes foreground checks, the application context and termination.
 */
package com.baidu.vrbrowser2d.application;

import android.content.Context;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

/**
 * This specifies the contract between the view and the presenter.
 */
public interface ApplicationContract {

    interface View extends BaseView<Presenter> {

        boolean isAppForeground();
    }

    interface Presenter extends BasePresenter {
        boolean isAppForeground();

        boolean is3DProcessForeground();

        Context getApplicationContext();

        void terminate();
    }
}
