/*
 * Android view holder for the topic card: it inflates nothing itself but wires the title, a "more"
 * bar and a horizontal RecyclerView of item cards found in its root view. Taps on the bar and on
 * item images are checked for network connectivity and then forwarded to the TopicFeedPresenter,
 * which calls back through the TopicFeedView methods to set data, scroll and navigate. The screen
 * width captured in scrollToStart is the shared state that sizes each item image and the step of
 * scrollToNextItem, so sizing depends on scrollToStart having run at least once. Item show events
 * are reported from the adapter as item views attach.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.sw.library.utils.DensityUtils;
import com.baidu.vrbrowser.common.bean.feed.TopicFeedBean;
import com.baidu.vrbrowser.network.request.ImageLoader;
import com.baidu.vrbrowser.utils.NetworkUtils;
import com.baidu.vrbrowser.utils.annotation.KeepConstructor;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.FeedViewHolder;
import com.baidu.vrbrowser2d.ui.views.PullSpaceAnimLayout;
import com.baidu.vrbrowser2d.ui.views.TipToast;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.utils.PageNavigator;
import com.vincestyling.netroid.image.NetworkImageView;

import java.util.List;

/**
 * 历史推荐- 主题推荐位 ViewHolder
 */
public class TopicFeedViewHolder extends FeedViewHolder implements TopicFeedView {

    private TextView titleView;
    private RecyclerView listView;
    /**
     * One adapter for the holder's lifetime; setItems replaces its data in place.
     */
    private final TopicAdapter adapter = new TopicAdapter();

    /**
     * Screen width in pixels, 0 until scrollToStart runs; item image width and the next-item
     * scroll offset are derived from it.
     */
    private int parentWidth = 0;

    @KeepConstructor
    public TopicFeedViewHolder(View rootView) {
        super(rootView);
        initViews();
    }

    private void initViews() {
        //main bar  点击 '更多'
        View moreView = findView(R.id.topic_bar);
        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a connection a toast is shown and the presenter is not called.
                if (!NetworkUtils.isNetworkConnected()) {
                    showConnectionFailTips();
                    return;
                }
                if (presenter != null) {
                    ((TopicFeedPresenter) presenter).onMoreClick();
                }
            }
        });
        titleView = (TextView) findView(R.id.topic_title);
        listView = (RecyclerView) findView(R.id.topic_list);
        // Horizontal layout so the item cards scroll sideways inside the vertically scrolling
        // feed.
        LinearLayoutManager llm = new LinearLayoutManager(getView().getContext());
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(llm);
        CommonSpacesItemDecoration decoration = new CommonSpacesItemDecoration(
                getView().getResources().getDimensionPixelSize(R.dimen.dp_6),
                0);
        // Edge spacing is included, so the first and last cards also get the 6 dp gap on their
        // outer sides.
        decoration.setIncludeEdge(true);
        listView.addItemDecoration(decoration);
        listView.setAdapter(adapter);
        // 中间卡片列表，滑动和上滑冲突，手指上下滑动就不能出发list滑动了，被父类拿走处理了
        PullSpaceAnimLayout pullSpaceAnimLayout = (PullSpaceAnimLayout) findView(R.id.pull_space);
        pullSpaceAnimLayout.setOnScrollListener(new PullSpaceAnimLayout.ScrollListener() {
            @Override
            public void onScrollStateChanged(boolean isAtEnd) {
                // While the pull layout reports it is at its end, the list asks its parents not to
                // intercept touches, letting the list keep the gesture; otherwise parents may take
                // it.
                listView.requestDisallowInterceptTouchEvent(isAtEnd);
            }

            @Override
            public void onRelease() {
                //do nothing
            }
        });
    }


    /**
     * Binds TopicItemBean items to the item layout; besides filling views, it sizes images and
     * reports item shows when views attach.
     */
    private class TopicAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<TopicFeedBean.TopicItemBean> {

        TopicAdapter() {
            // Starts with no data; items arrive only through setItems.
            super(R.layout.feed_history_topic_item, null);
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            // The adapter position is read once per attach and used both to fetch the item and as
            // the index for the show report.
            final TopicFeedBean.TopicItemBean itemBean = getData().get(holder.getAdapterPosition());
            if (presenter != null) {
                ((TopicFeedPresenter) presenter).reportItemShow(holder.getAdapterPosition(), itemBean);
            }
            View itemIv = holder.itemView.findViewById(R.id.item_image);
            ViewGroup.LayoutParams layoutParams = itemIv.getLayoutParams();
            layoutParams.width = getItemImageWidth();
            // Height keeps a 360:200 ratio to the width; on a 1080 px wide screen the width is 810
            // and the height 450.
            layoutParams.height = layoutParams.width * 200 / 360;
            itemIv.setLayoutParams(layoutParams);
        }

        @Override
        protected void convert(com.chad.library.adapter.base.BaseViewHolder baseViewHolder, final TopicFeedBean.TopicItemBean item) {
            NetworkImageView thumbView = (NetworkImageView) baseViewHolder.getView(R.id.item_image);
            ImageLoader.getInstance()
                    .load(item.getThumbnail(),
                            thumbView,
                            R.mipmap.topic_default,
                            R.mipmap.topic_default);
            // Only the image is clickable; a click with no presenter attached does nothing, and
            // without a network only the toast is shown.
            thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (presenter != null) {
                        if (!NetworkUtils.isNetworkConnected()) {
                            showConnectionFailTips();
                            return;
                        }
                        ((TopicFeedPresenter) presenter).onItemClick(baseViewHolder.getAdapterPosition(), item);
                    }
                }
            });

            TextView tvTitle = (TextView) baseViewHolder.getView(R.id.item_title);
            // Blank or whitespace-only titles are shown as empty text, which also clears text left
            // over from a recycled view.
            if (!TextUtil.isNullOrEmptyWithTrim(item.getTitle())) {
                tvTitle.setText(item.getTitle());
            } else {
                tvTitle.setText("");
            }
        }
    }

    @Override
    public void setTitle(String title) {
        if (titleView != null) {
            // Same blank-title rule as item titles; nothing happens if the title view was not
            // found.
            if (!TextUtil.isNullOrEmptyWithTrim(title)) {
                titleView.setText(title);
            } else {
                titleView.setText("");
            }
        }
    }

    @Override
    public void setItems(List items) {
        if (adapter != null) {
            // Clears and refills the adapter's own list, then redraws every row, so the items
            // given replace the previous ones.
            adapter.getData().clear();
            adapter.getData().addAll(items);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void openPage(String url) {
        PageNavigator.open(getView().getContext(), url);
    }

    @Override
    public void openVideoPage(String url, Bundle extra) {
        PageNavigator.open(getView().getContext(), url, extra);
    }

    @Override
    public void scrollToStart() {
        DisplayMetrics dms = getView().getContext().getResources().getDisplayMetrics();
        // Captures the display width here, so image sizes and scroll steps track the current
        // screen width on each bind.
        parentWidth = dms.widthPixels;
        listView.scrollToPosition(0);
    }

    @Override
    public void scrollToNextItem() {
        // Queued on the list's message queue rather than run at once, so the scroll follows the
        // current bind pass.
        listView.post(new Runnable() {
            @Override
            public void run() {
                // Five eighths of the screen plus 12 dp; on a 1080 px wide screen that is 675 px
                // plus 12 dp in pixels.
                int offset = parentWidth * 5 / 8 + (int) DensityUtils.dpToPx(12.0F);
                listView.scrollBy(offset, 0);
            }
        });
    }

    // 图片宽窄
    private int getItemImageWidth() {
        // Three quarters of the screen width, e.g. 810 px on a 1080 px screen; 0 if scrollToStart
        // has not run yet.
        return parentWidth * 3 / 4;
    }

    /**
     * Short toast shared by the "more" bar and item image clicks when no network is connected.
     */
    public void showConnectionFailTips() {
        Context context = getView().getContext();
        TipToast.makeText(
                context,
                R.string.connection_fail_tips,
                Toast.LENGTH_SHORT
        ).show();
    }
}
