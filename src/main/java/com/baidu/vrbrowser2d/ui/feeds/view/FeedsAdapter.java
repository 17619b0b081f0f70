/*
 * Shows a list of feed presenters in a RecyclerView through BaseQuickAdapter, giving each feed
 * type its own view type and layout. getItemViewType maps a presenter's FeedType ordinal to
 * VIEW_TYPE_USER plus that ordinal. onCreateDefViewHolder reverses that mapping to pick a layout
 * and build a typed holder. convert stores the holder's layout position on the presenter and hands
 * the presenter to the holder, and onViewRecycled detaches it. The data helpers replace, prepend
 * or append feeds, offsetting each notification by the header count.
 */
package com.baidu.vrbrowser2d.ui.feeds.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BaseFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.BaseFeedViewHolder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * feeds adapter
 */

public class FeedsAdapter extends BaseQuickAdapter<BaseFeedPresenter> {

    /**
     * Offset that keeps feed view types apart from the base adapter's own types; for example,
     * ordinal 2 gives 4098.
     */
    private static final int VIEW_TYPE_USER = 4096;

    /**
     * Indexed by FeedType ordinal, so this order must match the enum's declaration order.
     */
    private static final int[] LAYOUT_RES_IDS = {
            R.layout.item_feed_normal,
            R.layout.item_feed_banner,
            R.layout.feed_topic,
            R.layout.feed_horizontal,
            R.layout.feed_live
    };

    public FeedsAdapter(List<BaseFeedPresenter> data) {
        super(data);
    }

    /**
     * 刷新数据，先移除原有数据，然后重新加入新数据
     * @param newData   the new feeds
     */
    public void replaceData(List<BaseFeedPresenter> newData) {
        int oldSize = mData.size();
        // The list is swapped in, not copied, so later adapter changes also modify the caller's
        // newData list.
        mData = newData;
        notifyItemRangeRemoved(getHeaderLayoutCount(), oldSize);
        notifyItemRangeInserted(getHeaderLayoutCount(), newData.size());
    }

    /**
     * 在头部插入更多数据
     * @param moreData  the feeds to insert
     */
    public void prependData(List<BaseFeedPresenter> moreData) {
        mData.addAll(0, moreData);
        notifyItemRangeInserted(getHeaderLayoutCount(), moreData.size());
    }

    /**
     * 在尾部追加更多数据
     * @param moreData  the feeds to append
     */
    public void appendData(List<BaseFeedPresenter> moreData) {
        int oldSize = mData.size();
        mData.addAll(moreData);
        notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, moreData.size());
    }

    @Override
    public int getItemViewType(int position) {
        int type = super.getItemViewType(position);
        // Only a base type of 0 counts as a feed row; the header count is subtracted to index
        // mData.
        if (type == 0) {
            BaseFeedPresenter presenter = mData.get(position - getHeaderLayoutCount());
            type = VIEW_TYPE_USER + presenter.getType().ordinal();
        }
        return type;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BaseFeedPresenter presenter) {
        // bind view
        presenter.setFeedPosition(baseViewHolder.getLayoutPosition());
        ((BaseFeedViewHolder) baseViewHolder).setPresenter(presenter);
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Reverses getItemViewType: a view type of 4098 gives index 2 into both LAYOUT_RES_IDS and
        // FeedType.values().
        int feedType = viewType - VIEW_TYPE_USER;
        View view = getItemView(LAYOUT_RES_IDS[feedType], parent);
        FeedType type = FeedType.values()[feedType];
        return BaseFeedViewHolder.newInstance(view, type);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Clearing the presenter means a reused holder does not keep a reference to its old feed.
        if (holder instanceof BaseFeedViewHolder) {
            ((BaseFeedViewHolder) holder).setPresenter(null);
        }
    }
}
