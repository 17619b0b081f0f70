/*
 * Shows a horizontally scrolling strip of thumbnail items inside a pull-left layout and forwards
 * user actions to the presenter, cast to HorizontalFeedPresenter. initView builds the list and its
 * listeners once, from the constructor; setList fills the adapter, adjustView sizes the row and
 * the width each item takes when attached, and showScrollAnimation nudges the strip right and
 * back. Pull-left refresh, pull-left scroll end, item attach and thumbnail clicks each reach the
 * presenter only when one is set.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.DataCovert;
import com.baidu.vrbrowser.common.bean.feed.HorizonFeedBean;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.HorizontalFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.HorizontalFeedView;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

/**
 * Description: 横向列表
 */
public class HorizontalFeedViewHolder extends BaseFeedViewHolder implements HorizontalFeedView {

    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter = new ItemAdapter();
    private PullLeftToRefreshLayout mPullLeft;

    /**
     * Horizontal gap in pixels used by adjustView, where five gaps surround four items.
     */
    private float nPadding = DataCovert.dp2px(8);
    /**
     * Width applied to each item view on attach; stays 0 until adjustView runs.
     */
    private int mItemWidth = 0;

    /**
     * Offset already applied by the running scroll animation, used to turn absolute animated
     * values into relative scrollBy steps.
     */
    private int mScrollValue = 0;

    @NotProguard
    public HorizontalFeedViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        mRecyclerView = (RecyclerView) getView(R.id.item_list);
        LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(getConvertView().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Spacing of dp_8 between items, also applied at the outer edges because include-edge is
        // on.
        CommonSpacesItemDecoration spacesItem = new CommonSpacesItemDecoration(getConvertView().getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        spacesItem.setIncludeEdge(true);
        mRecyclerView.addItemDecoration(spacesItem);

        mRecyclerView.setAdapter(mAdapter);

        mPullLeft = (PullLeftToRefreshLayout) getView(R.id.pull_left);
        mPullLeft.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != mPresenter) {
                    ((HorizontalFeedPresenter)mPresenter).handlePullLeftRefresh();
                }
            }
        });

        mPullLeft.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollChange(boolean canScroll) {
                // While the pull layout reports it can scroll, the list asks itself and its
                // ancestors not to intercept touches.
                mRecyclerView.requestDisallowInterceptTouchEvent(canScroll);
            }

            @Override
            public void onScrollEnd() {
                if (null != mPresenter) {
                    ((HorizontalFeedPresenter)mPresenter).onPullLeftScrollEnd();
                }
            }
        });
    }

    @Override
    public void setList(List list) {
        if (null != mAdapter) {
            // Old items are cleared and the list refreshed before the new ones are appended, so no
            // earlier entries survive.
            mAdapter.getData().clear();
            mAdapter.notifyDataSetChanged();
            mAdapter.addData(list);
        }
    }

    @Override
    public void enablePullLeft(Boolean enabled) {
        if (null != mPullLeft) {
            mPullLeft.setEnable(enabled);
        }
    }

    @Override
    public void navigateUrl(String url, Bundle extras) {
        ActivityRouterHelper.navigate (getConvertView().getContext(), url, extras);
    }

    @Override
    public void navigateUrl(String url) {
        ActivityRouterHelper.navigate (getConvertView().getContext(), url);
    }

    @Override
    public void adjustView() {
        DisplayMetrics dm = getConvertView().getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;

        // Example: with a 1080 px screen and nPadding of 24 px, (1080 - 120) / 4 = 240 px per
        // item, giving a row height of 180.
        mItemWidth = (int) ((screenWidth - nPadding * 5) / 4);
        int itemHeight = mItemWidth * 3 / 4;

        ViewGroup.LayoutParams para = getConvertView().getLayoutParams();
        para.height = itemHeight;
        // The whole row takes the item height, a 4:3 width-to-height ratio.
        getConvertView().setLayoutParams(para);

        // Returns a reused row to its first item.
        mRecyclerView.scrollToPosition(0);
    }

    private class ItemAdapter extends BaseQuickAdapter<HorizonFeedBean.HorizonItemBean> {
        ItemAdapter() {
            // Starts with no data; setList supplies it.
            super(R.layout.feed_horizontal_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Each attach is reported to the presenter with the item's current position and bean
            // before its width is fixed.
            final HorizonFeedBean.HorizonItemBean bean = getData().get(holder.getAdapterPosition());
            if (null != mPresenter) {
                ((HorizontalFeedPresenter)mPresenter).listItemAttached(holder.getAdapterPosition(), bean);
            }
            ViewGroup.LayoutParams para = holder.itemView.getLayoutParams();
            // Width is set on attach rather than in convert, so items take the width from the
            // latest adjustView call whenever they reappear.
            para.width = mItemWidth;
            holder.itemView.setLayoutParams(para);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final HorizonFeedBean.HorizonItemBean bean) {

            NetworkImageView itemImage = baseViewHolder.getView(R.id.item_image);
            DownloadManager.getInstance().DisplayImage( bean.getThumbnail(), itemImage, R.mipmap.horizontal_default, R.mipmap.horizontal_default );
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects moves made since binding.
                    if (mPresenter != null) {
                        ((HorizontalFeedPresenter)mPresenter).handleItemClick(baseViewHolder.getAdapterPosition(), bean);
                    }
                }
            });

            TextView tvTitle = baseViewHolder.getView(R.id.item_title);
            if (!TextUtil.isNullOrEmptyWithTrim(bean.getTitle())) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(bean.getTitle());
            } else {
                // INVISIBLE rather than GONE keeps the title's space, so items with and without
                // titles stay the same height.
                tvTitle.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showScrollAnimation() {

        // Reset so this run's deltas start from zero.
        mScrollValue = 0;

        // Scrolls out 130 px with ease-in-out, then back to 0 with deceleration.
        ValueAnimator animatorToRight = ValueAnimator.ofInt(0, 130);
        animatorToRight.setInterpolator(new AccelerateDecelerateInterpolator());

        ValueAnimator animatorToLeft = ValueAnimator.ofInt(130, 0);
        animatorToLeft.setInterpolator(new DecelerateInterpolator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorToRight, animatorToLeft);
        // On an AnimatorSet this duration applies to each child, so the two phases last 500 ms
        // each, after the 300 ms start delay.
        animatorSet.setDuration(500);
        animatorToRight.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                // scrollBy is relative, so only the change since the last frame is applied: frames
                // at 40 then 100 scroll by 40 then 60, leaving mScrollValue at 100.
                int nScroll = value - mScrollValue;
                mRecyclerView.scrollBy(nScroll, 0);
                mScrollValue = mScrollValue + nScroll;
            }
        });

        animatorToLeft.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer)animation.getAnimatedValue();
                // Same delta logic on the way back, so the requested steps sum back to zero when
                // the value reaches 0.
                int nScroll = value - mScrollValue;
                mRecyclerView.scrollBy(nScroll, 0);
                mScrollValue = mScrollValue + nScroll;
            }
        });

        animatorSet.setStartDelay(300);
        animatorSet.start();
    }
}
