/*
 * Presenter that checks connectivity when feedback is submitted. When offline it only asks the
 * view to show a failure tip. When online it posts a statistic event carrying the text and then
 * asks the view to animate. It also supplies the group label and join URL, both read from a shared
 * heartbeat cloud handler.
 */
package com.baidu.vrbrowser2d.ui.mine.feedback;

import android.support.annotation.Nullable;

import com.baidu.vrbrowser.common.cachemodel.zeusmodel.HeartbeatModels;
import com.baidu.vrbrowser.report.events.MinePageStatisticEvent;
import com.baidu.vrbrowser.utils.NetworkHelper;

import org.greenrobot.eventbus.EventBus;

public class FeedbackPresenter implements FeedbackContract.Presenter {

    private final FeedbackContract.View mFeedbackView;

    /**
     * Registers itself on the view immediately, which satisfies the view's need for a presenter
     * before its layout is created. A null view would fail right here.
     */
    public FeedbackPresenter(@Nullable FeedbackContract.View feedbackView) {
        mFeedbackView = feedbackView;
        mFeedbackView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void sendFeedback(@Nullable String feedback) {
        if (!NetworkHelper.isNetworkAvailable()) {
            mFeedbackView.showNetworkFailedTips();
        } else {
            // The feedback, possibly null or empty, travels only inside this posted event. The
            // view animation is triggered right after, without waiting for any result.
            EventBus.getDefault().post(new MinePageStatisticEvent.FeedbackContent(1, feedback));
            mFeedbackView.displayEnvelopeAnimation();
        }
    }

    @Override
    public String getQQGroupTips() {
        String qqGroup = HeartbeatModels.sQQGroupCloudHander.getQQGroup();
        // Inserts the group value into a fixed label. A null value would appear as the text
        // "null".
        String text = String.format("反馈QQ群：%s", qqGroup);
        return text;
    }

    @Override
    public String getJoinQQGroupUrl() {
        return HeartbeatModels.sQQGroupCloudHander.getQQGroupJoinUrl();
    }


}
