package com.baidu.vrbrowser2d.application;

import android.content.Context;

/**
 * Contract between the Application (View) and ApplicationPresenter, which also answers the
 * process-wide questions of ApplicationContract.
 */
public interface MainContract {

    interface Presenter extends ApplicationContract.Presenter {
        void onApplicationCreate();

        void onApplicationTerminate();

        boolean isViewAttached();

        boolean isUnityProcessForeground();

        Context getContext();
    }

    interface View {
        void setPresenter(Presenter presenter);

        boolean isReady();
    }
}
