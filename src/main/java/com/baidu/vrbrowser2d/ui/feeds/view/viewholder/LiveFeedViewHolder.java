/*
 * Shows a horizontal strip of live items in a pull-left layout and routes events to the presenter,
 * cast to LiveFeedPresenter. The pull-left refresh calls onLiveClick and the pull-left scroll end
 * calls onMoreClick; item attaches report onItemExpose and thumbnail clicks report onItemClick,
 * each only when a presenter is set. setLiveList replaces the adapter's data, and adjustView only
 * rewinds the strip to its start.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.baidu.vrbrowser.common.bean.feed.LiveFeed;
import com.baidu.vrbrowser.download.downloadmanager.DownloadManager;
import com.baidu.vrbrowser.utils.annotation.NotProguard;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.LiveFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.LiveFeedView;
import com.baidu.vrbrowser2d.ui.views.PullLeftToRefreshLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.utils.ActivityRouterHelper;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

/**
 * Description: 直播列表
 */
public class LiveFeedViewHolder extends BaseFeedViewHolder implements LiveFeedView {

    private RecyclerView mRecyclerView;
    private ItemAdapter mAdapter = new ItemAdapter();
    private PullLeftToRefreshLayout mPullLeft;

    @NotProguard
    public LiveFeedViewHolder(View itemView) {
        super(itemView);
        initView();
    }

    private void initView() {
        // Same list setup as the horizontal feed: a horizontal linear layout with dp_8 spacing
        // that includes the outer edges.
        mRecyclerView = (RecyclerView) getView(R.id.live_list);
        LinearLayoutManager  linearLayoutManager = new LinearLayoutManager(getConvertView().getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        CommonSpacesItemDecoration spacesItem = new CommonSpacesItemDecoration(getConvertView().getResources().getDimensionPixelSize(R.dimen.dp_8), 0);
        spacesItem.setIncludeEdge(true);
        mRecyclerView.addItemDecoration(spacesItem);

        mRecyclerView.setAdapter(mAdapter);

        mPullLeft = (PullLeftToRefreshLayout) getView(R.id.pull_left);
        mPullLeft.setOnRefreshListener(new PullLeftToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (null != mPresenter) {
                    ((LiveFeedPresenter)mPresenter).onLiveClick();
                }
            }
        });

        mPullLeft.setOnScrollListener(new PullLeftToRefreshLayout.OnScrollListener() {
            @Override
            public void onScrollChange(boolean canScroll) {
                // While the pull layout reports it can scroll, the list and its ancestors stop
                // intercepting touches.
                mRecyclerView.requestDisallowInterceptTouchEvent(canScroll);
            }

            @Override
            public void onScrollEnd() {
                if (null != mPresenter) {
                    ((LiveFeedPresenter)mPresenter).onMoreClick();
                }
            }
        });
    }

    @Override
    public void setLiveList(List list) {
        // setNewData swaps in the list as a whole, instead of clearing and appending.
        mAdapter.setNewData(list);
    }

    @Override
    public void navigate(String url) {
        ActivityRouterHelper.navigate(getConvertView().getContext(), url);
    }

    @Override
    public void adjustView() {
        // No resizing here; a reused row is only scrolled back to its first item.
        mRecyclerView.scrollToPosition(0);
    }

    private class ItemAdapter extends BaseQuickAdapter<LiveFeed.LiveItemBean> {

        public ItemAdapter() {
            super(R.layout.feed_live_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The bean is looked up by the holder's current adapter position, and both are
            // reported together.
            final LiveFeed.LiveItemBean bean = getData().get(holder.getAdapterPosition());
            if (null != mPresenter) {
                ((LiveFeedPresenter)mPresenter).onItemExpose(holder.getAdapterPosition(), bean);
            }
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, final LiveFeed.LiveItemBean bean) {

            NetworkImageView  itemImage = baseViewHolder.getView(R.id.item_image);
            DownloadManager.getInstance().DisplayImage( bean.getThumbnail(), itemImage, R.mipmap.live_default_bg, R.mipmap.live_default_bg );
            itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound.
                    if (mPresenter != null) {
                        ((LiveFeedPresenter)mPresenter).onItemClick(baseViewHolder.getAdapterPosition(), bean);
                    }
                }
            });

            TextView tvWatchingNumber = baseViewHolder.getView(R.id.watching_number);
            String watchingNumber = "";
            // Counts of 10000 and above are shown in units of 10000 with two significant digits,
            // or as whole units once the value reaches 100万.
            // Example: 12345 becomes "1.2万", 15000 becomes "1.5万". Smaller counts are shown as
            // plain integers.
            if (bean.getWatchCount() >= 10000) {
                // Float division keeps the fraction: 12345 becomes 1.2345.
                float fWatch = ((float)bean.getWatchCount()) / 10000.0f;
                // The 99.5 cutoff keeps %.2g out of scientific notation: 99.5 rounds to 100, which
                // needs three digits, so %.2g would print 1.0e+02, while %.0f prints 100万. Below
                // the cutoff, 994000 gives 99.4 and %.2g prints 99万.
                watchingNumber = fWatch >= 99.5f ? String.format("%.0f万", fWatch) : String.format("%.2g万", fWatch);
            } else {
                watchingNumber = Integer.toString(bean.getWatchCount());
            }
            tvWatchingNumber.setText(watchingNumber);

            TextView tvActorName = baseViewHolder.getView(R.id.actor_name);
            tvActorName.setText(bean.getHostName());
        }
    }

}
