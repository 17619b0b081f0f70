package com.baidu.vrbrowser2d.ui.mine.feedback;

import android.support.annotation.Nullable;

import com.baidu.sw.library.app.BasePresenter;
import com.baidu.sw.library.app.BaseView;

/**
 * Contract between the feedback screen and its presenter. The presenter sends the feedback and
 * supplies the QQ group text and join link.
 */
public interface FeedbackContract {

    interface View extends BaseView<Presenter> {

        /**
         * when success to send feedback to cloud, display envelope animation
         */
        void displayEnvelopeAnimation();

        /**
         * show tips when network is unaccessible
         */
        void showNetworkFailedTips();

    }

    interface Presenter extends BasePresenter {

        /**
         * send feedback to cloud, if success, play envelope animation
         */
        void sendFeedback(@Nullable String feedback);

        /**
         * get the tips of QQ group
         */
        String getQQGroupTips();

        /**
         * get the url of joining QQ group
         */
        String getJoinQQGroupUrl();


    }

}
