/*
 * Shows history feed presenters in a RecyclerView. Each row's FeedType maps through TYPE_MAP to an
 * index into LAYOUT_IDS, and TYPE_OFFSET is added to that index to form the view type. Holder
 * creation reverses the mapping to inflate the layout and build a FeedViewHolder of that type. The
 * list-changing methods shift their positions by the header count so their notifications match the
 * base adapter's rows.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.FeedViewHolder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryFeedsAdapter extends com.chad.library.adapter.base.BaseQuickAdapter<FeedPresenter> {

    private static final int TYPE_OFFSET = 4098;
    private static final int[] LAYOUT_IDS = {
            R.layout.feed_history_topic
    };
    /**
     * Every value here must be a valid index into LAYOUT_IDS, because holder creation indexes that
     * array with it.
     */
    private static Map<FeedType, Integer> TYPE_MAP = new HashMap<FeedType, Integer>() {{
        put(FeedType.TOPIC_FEED, 0);
    }};

    public HistoryFeedsAdapter(List<FeedPresenter> data) {
        super(data);
    }

    /**
     * The given list becomes the backing list itself. The old rows are reported removed and the
     * new ones inserted, both starting after the headers; for example, one header, 5 old rows and
     * 3 new rows gives positions 1 to 5 removed and 1 to 3 inserted.
     */
    public void setData(List<FeedPresenter> data) {
        int oldSize = mData.size();
        mData = data;
        notifyItemRangeRemoved(getHeaderLayoutCount(), oldSize);
        notifyItemRangeInserted(getHeaderLayoutCount(), data.size());
    }

    public void prependData(List<FeedPresenter> data) {
        mData.addAll(0, data);
        notifyItemRangeInserted(getHeaderLayoutCount(), data.size());
    }

    public void appendData(List<FeedPresenter> data) {
        int oldSize = mData.size();
        mData.addAll(data);
        // With one header and 20 rows already present, 20 appended rows are reported at positions
        // 21 to 40.
        notifyItemRangeInserted(getHeaderLayoutCount() + oldSize, data.size());
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = super.getItemViewType(position);
        // Only a base view type of 0 is treated as a data row; a topic feed then maps to 0 + 4098
        // = 4098.
        if (viewType == 0) {
            FeedPresenter presenter = mData.get(position - getHeaderLayoutCount());
            viewType = TYPE_MAP.get(presenter.getFeedType()) + TYPE_OFFSET;
        }
        return viewType;
    }

    @Override
    protected void convert(com.chad.library.adapter.base.BaseViewHolder baseViewHolder, FeedPresenter presenter) {
        // The layout position counts header rows, so it is not an index into the data list.
        presenter.setPosition(baseViewHolder.getLayoutPosition());
        ((FeedViewHolder) baseViewHolder).setPresenter(presenter);
        ((FeedViewHolder) baseViewHolder).render();
    }

    @Override
    protected com.chad.library.adapter.base.BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        int viewTypeOrdinal = viewType - TYPE_OFFSET;
        View view = getItemView(LAYOUT_IDS[viewTypeOrdinal], parent);
        // Stays DEFAULT if no map value equals the index.
        FeedType type = FeedType.DEFAULT;
        Iterator<Map.Entry<FeedType, Integer>> entries = TYPE_MAP.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<FeedType, Integer> entry = entries.next();
            if (entry.getValue() == viewTypeOrdinal) {
                type = entry.getKey();
                break;
            }
        }
        return FeedViewHolder.create(view, type);

    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder instanceof FeedViewHolder) {
            ((FeedViewHolder) holder).recycle();
            ((FeedViewHolder) holder).setPresenter(null);
        }
    }

}
