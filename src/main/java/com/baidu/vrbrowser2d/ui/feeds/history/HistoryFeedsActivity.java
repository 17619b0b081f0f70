/*
 * Sets up the history feed screen. It takes the bar title from the "topic_title" extra and posts
 * that title on the default EventBus. It then reuses or adds a HistoryFeedsFragment in the content
 * frame and builds a HistoryFeedsPresenter from the intent extras, whose constructor binds it to
 * that fragment.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.report.events.FeedEvent;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarFragment;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 历史订阅和推荐推荐新闻详情
 */
public class HistoryFeedsActivity extends SimpleAppBarFragment {

    public static final String TAG = "HistoryFeedsActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String barTitle = getIntent().getStringExtra("topic_title");
        if (!TextUtil.isNullOrEmptyWithTrim(barTitle)) {
            setBarTitle(barTitle);
        }
        // The event is posted even when the title is null or blank, and in that case the bar title
        // is left as it was.
        EventBus.getDefault().post(new FeedEvent.FeedTitleEvent(barTitle));
        // On re-creation the fragment manager already holds the fragment, so it is reused rather
        // than added a second time.
        HistoryFeedsFragment feedsFragment = (HistoryFeedsFragment) getSupportFragmentManager().findFragmentById(R.id.history_feed_content_frame);
        if (feedsFragment == null) {
            feedsFragment = HistoryFeedsFragment.newInstance();
            FragmentUtils.addFragment(getSupportFragmentManager(), feedsFragment, R.id.history_feed_content_frame);
        }
        new HistoryFeedsPresenter(feedsFragment, getIntent().getExtras());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feed_history_act;
    }

}
