/*
 * Sets up the feedback screen: a right app-bar button labelled for sending, shown but disabled at
 * first, and the feedback fragment with its presenter in the content frame.
 * updateActionEnableStatus toggles that button, and a click hands the sending to the fragment.
 */
package com.baidu.vrbrowser2d.ui.mine.feedback;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Hosts FeedbackFragment; the app bar's right button sends the typed text and is enabled only
 * while there is text.
 */
public class FeedbackActivity extends SimpleAppBarFragment {

    private FeedbackFragment feedbackFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRightButtonText("发送");
        showRightButton(true);
        // Starts disabled because the text box starts empty.
        updateActionEnableStatus(false);

        feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.fl_content);
        if (feedbackFragment == null) {
            feedbackFragment = FeedbackFragment.newInstance();
            FragmentUtils.addFragmentToActivity(getSupportFragmentManager(), feedbackFragment, R.id.fl_content);
        }
        new FeedbackPresenter(feedbackFragment);
    }

    /**
     * The button is looked up in the app bar on each call; when it is not found, the call does
     * nothing.
     */
    public void updateActionEnableStatus(boolean enabled) {
        View sendButton = findViewInAppBar(R.id.appbar_action_text);
        if (sendButton != null) {
            sendButton.setEnabled(enabled);
        }
    }

    @Override
    protected void onRightButtonClicked() {
        // feedbackFragment is set in onCreate, either found or new, so it is present for any
        // click.
        feedbackFragment.sendFeedbackAndShowAnimation();
    }
}
