/*
 * Binds one topic feed card: a cover image with title and description above a horizontal
 * RecyclerView of topic items, wrapped in a pull-left layout. Each user action (cover click, item
 * click, pull-left refresh, scroll end) and each item exposure is passed to mPresenter cast to
 * TopicFeedPresenter, and is dropped while mPresenter is null. The presenter drives the card back
 * through the TopicFeedView setters, navigate, adjustView and showScrollAnimation. setTopicList
 * replaces the inner adapter's whole list, and mScrollValue is shared only by the two animators of
 * showScrollAnimation.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.feed.TopicFeedBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.TopicFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.TopicFeedView;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

public class TopicFeedViewHolder extends BaseFeedViewHolder implements TopicFeedView {

    private NetworkImageView mTopImage;
    private TextView mTopTitle;
    private TextView mTopDescribe;

    private RecyclerView mTopicList;
    private PullLeftToRefreshLayout mPullLeft;

    /**
     * Created with the holder and kept for its whole life; setTopicList swaps the adapter's data
     * instead of installing a new adapter.
     */
    private TopicAdapter mAdapter = new TopicAdapter();

    /**
     * Running total of the horizontal scroll already applied by showScrollAnimation, so each frame
     * can scroll by the gap to the new animated value instead of by the absolute value.
     */
    private int mScrollValue = 0;


    @NotProguard
    public TopicFeedViewHolder(View convertView) {
        super(convertView);
        initView();
    }

    /**
     * Called only from the constructor, so listeners and the item decoration are attached once per
     * holder even when it is rebound to other feeds.
     */
    private void initView() {
        mTopImage = (NetworkImageView) getView(R.id.top_image);
        mTopImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPresenter != null) {
                    ((TopicFeedPresenter) mPresenter).openTopic();
                }
            }
        });

        mTopTitle = (TextView) getView(R.id.top_title);
        mTopDescribe = (TextView) getView(R.id.top_describe);
        mTopicList = (RecyclerView) getView(R.id.topic_list);
        //set layout manager
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getConvertView().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mTopicList.setLayoutManager(linearLayoutManager);
        //set decoration
        CommonSpacesItemDecoration decoration = new CommonSpacesItemDecoration(
                getConvertView().getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        decoration.setIncludeEdge(true);
        mTopicList.addItemDecoration(decoration);
        //set adapter
        mTopicList.setAdapter(mAdapter);
        mPullLeft = (PullLeftToRefreshLayout) getView(R.id.pull_left);
        mPullLeft.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mPresenter != null) {
                    ((TopicFeedPresenter)mPresenter).onShowAll();
                }
            }
        });

        mPullLeft.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollChange(boolean canScroll) {
                // While canScroll is true the list asks its ancestors not to intercept touches, so
                // it keeps horizontal drags; false lets them intercept again.
                mTopicList.requestDisallowInterceptTouchEvent(canScroll);
            }

            @Override
            public void onScrollEnd() {
                if (mPresenter != null) {
                    ((TopicFeedPresenter)mPresenter).onMoreClick();
                }
            }
        });
    }

    @Override
    public void setTopImage(String imageUrl) {
        if (mTopImage != null) {
            // The same drawable is passed for both placeholder slots, and the URL is handed over
            // as given, even when empty.
            DownloadManager.getInstance().DisplayImage(imageUrl, mTopImage, R.mipmap.normal_feed_default, R.mipmap.normal_feed_default);
        }
    }

    @Override
    public void setTopTitle(String topTitle) {
        // An empty title leaves the text that was bound before, which on a reused holder is the
        // previous feed's title.
        if (mTopTitle != null && !TextUtils.isEmpty(topTitle)) {
            mTopTitle.setText(topTitle);
        }
    }

    @Override
    public void setTopDescribe(String topDescribe) {
        // With no text the description row is set to GONE, so the layout keeps no space for it.
        if (mTopDescribe != null && !TextUtils.isEmpty(topDescribe)) {
            mTopDescribe.setVisibility(View.VISIBLE);
            mTopDescribe.setText(topDescribe);
        } else {
            mTopDescribe.setVisibility(View.GONE);
        }
    }

    @Override
    public void setTopicList(List topicList) {
        if (mAdapter != null) {
            // The old items are cleared and the adapter notified before the new list is appended,
            // so the strip never mixes the previous and the new topics.
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.addData(topicList);
        }
    }

    @Override
    public void navigate(String path) {
        ActivityRouterHelper.navigate(getConvertView().getContext(), path);
    }

    @Override
    public void navigate(String path, Bundle bundle) {
        ActivityRouterHelper.navigate(getConvertView().getContext(), path, bundle);
    }

    @Override
    public void showScrollAnimation() {
        // Reset so the first frame of the rightward animator scrolls from the list's current
        // position rather than from a leftover total.
        mScrollValue = 0;

        // 开式往右滚动
        ValueAnimator animatorToRight = ValueAnimator.ofInt(0, 130);
        animatorToRight.setInterpolator(new AccelerateDecelerateInterpolator());
        // 再返回
        ValueAnimator animatorToLeft = ValueAnimator.ofInt(130, 0);
        animatorToLeft.setInterpolator(new DecelerateInterpolator());

        AnimatorSet set = new AnimatorSet();
        // Played one after the other: the list is nudged 130 px right, then brought back.
        // setDuration on the set gives each of the two animators 500 ms, so the whole move takes
        // about one second after the 300 ms start delay.
        set.playSequentially(animatorToRight, animatorToLeft);
        set.setDuration(500);
        animatorToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // Example: animated values 0, 40, 90 with mScrollValue at 0, then 40, give
                // scrollBy(40) and then scrollBy(50), so the total scroll follows the animated
                // curve.
                int diff = value - mScrollValue;

                mTopicList.scrollBy(diff, 0);
                mScrollValue += diff;
            }
        });

        animatorToLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                // This animator runs from 130 down to 0, and mScrollValue is 130 once the first
                // phase has reached its end value, so diff is negative and scrolls the list back.
                int diff = value - mScrollValue;

                mTopicList.scrollBy(diff, 0);
                mScrollValue += diff;
            }
        });

        set.setStartDelay(300);
        set.start();
    }

    @Override
    public void adjustView() {
        DisplayMetrics dm = getConvertView().getContext().getResources().getDisplayMetrics();
        int width = dm.widthPixels;

        // Sets the card to a 360:200 width-to-height ratio of the screen width; for example 1080
        // px wide gives 200 * 1080 / 360 = 600 px. Multiplying before dividing keeps integer
        // precision.
        int height = 200 * width / 360;
        ViewGroup.LayoutParams layoutParams = getConvertView().getLayoutParams();
        layoutParams.height = height;
        getConvertView().setLayoutParams(layoutParams);

        // Also returns the strip to its first item, so no horizontal scroll is left over from an
        // earlier binding.
        mTopicList.scrollToPosition(0);
    }

    /**
     * Binds TopicItemBean entries to feed_topic_item views. It starts with no data and sends
     * exposure and click reports through the outer holder's mPresenter.
     */
    private class TopicAdapter extends BaseQuickAdapter<TopicFeedBean.TopicItemBean> {

        TopicAdapter() {
            super(R.layout.feed_topic_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Runs each time an item view is attached, so an item that is scrolled out and back in
            // is reported again; the position is read from the holder at attach time.
            TopicFeedBean.TopicItemBean bean = getData().get(holder.getAdapterPosition());
            if (mPresenter != null) {
                ((TopicFeedPresenter)mPresenter).reportItemExposure(holder.getAdapterPosition(), bean);
            }
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final TopicFeedBean.TopicItemBean bean) {
            NetworkImageView imageView = baseViewHolder.getView(R.id.item_image);
            DownloadManager.getInstance().DisplayImage(bean.getThumbnail(), imageView, R.mipmap.topic_default, R.mipmap.topic_default);
            // A new listener is set on every bind. It reads the adapter position when the click
            // happens, so it reports where the item is now even if the list has shifted since
            // binding.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mPresenter != null) {
                        ((TopicFeedPresenter)mPresenter).onListItemClick(baseViewHolder.getAdapterPosition(), bean);
                    }
                }
            });

            TextView itemTitle = baseViewHolder.getView(R.id.item_title);
            // INVISIBLE rather than GONE keeps the title's space, so items with and without a
            // title stay the same height; a title of only whitespace counts as missing.
            if (TextUtil.isNullOrEmptyWithTrim(bean.getTitle())) {
                itemTitle.setVisibility(View.INVISIBLE);
            } else {
                itemTitle.setVisibility(View.VISIBLE);
                itemTitle.setText(bean.getTitle());
            }
        }
    }
}
