/*
 * Pairs a view that takes nav-scene JSON and 2D-to-3D notification strings with a presenter that
 * binds such a view and requests nav data per movie id.
 */
package com.baidu.vrbrowser.ui.unity;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public class UnityContract {
    interface View extends BaseView<Presenter> {
        void switchToNavScene(String videoInfo);

        void onCommonNotificationFrom2DTo3D(String notification);
    }

    interface Presenter extends BasePresenter {
        void bindUnityActivity(UnityContract.View fragment);

        void requestNavSceneInfo(int movieId);
    }
}
