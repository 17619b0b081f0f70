/*
 * Defines the view–presenter contract for the share dialog: the presenter reacts to scene clicks
 * and cancellation, and drives the view by disabling unavailable share targets, showing or
 * cancelling a toast, and dismissing the dialog.
 */
package com.baidu.vrbrowser2d.ui.share;

import android.app.Activity;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

public interface ShareContract {

    interface View extends BaseView<ShareContract.Presenter> {
        Activity getActivity();
        void setWechatSessionButtonDisabled();
        void setWechatTimelineButtonDisabled();
        void setQQSessionButtonDisabled();
        void setQZoneButtonDisabled();
        void setSinaTimelineButtonDisabled();
        void showToast(int resId);
        void cancelToast();
        void dismissDialog();
    }

    interface Presenter extends BasePresenter {
        void onShareSceneClick(int scene);
        void onCancel();
    }
}
