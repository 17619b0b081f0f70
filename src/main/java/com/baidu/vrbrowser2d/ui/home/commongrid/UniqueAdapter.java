/*
 * Adapter for VideoDetailBean items that drops any item whose id is already shown. It keeps a set
 * of ids in step with the displayed data. When a page adds fewer than six new items, it asks the
 * data loader for the next page at once. It uses reflection to read and clear the base class's
 * private load-more flags.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.view.View;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.views.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UniqueAdapter extends BaseQuickAdapter<VideoDetailBean> {

    /**
     * Holds the ids of every item currently in mData; setNewData rebuilds it and addData extends
     * it.
     */
    private Set<Integer> mIDSet = new HashSet<>();
    private IRecyclerViewContract.IDataLoader mDataLoader;

    public UniqueAdapter(int layoutResId, List<VideoDetailBean> data) {
        super(layoutResId, data);
    }

    public UniqueAdapter(List<VideoDetailBean> data) {
        super(data);
    }

    public UniqueAdapter(View contentView, List<VideoDetailBean> data) {
        super(contentView, data);
    }

    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    @Override
    public void setNewData(List<VideoDetailBean> data) {
        super.setNewData(data);
        // A full reset replaces the id set, so ids from earlier pages no longer block items.
        mIDSet.clear();
        for (VideoDetailBean e : data) {
            mIDSet.add(e.getId());
        }
    }

    @Override
    public void loadComplete() {
        try {
            // The base class flags are reached by their private field names; any lookup failure is
            // only printed, and the flags are left as they were.
            Field f = BaseQuickAdapter.class.getDeclaredField("mNextLoadEnable");
            f.setAccessible(true);
            f.setBoolean(this, false);

            f = BaseQuickAdapter.class.getDeclaredField("mLoadingMoreEnable");
            f.setAccessible(true);
            f.setBoolean(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addData(List<VideoDetailBean> newData) {
        ArrayList<VideoDetailBean> dataToInsert = new ArrayList<>();
        for (VideoDetailBean e : newData) {
            // Ids are added to the set as items pass, so duplicates inside the same batch are
            // dropped too.
            if (!mIDSet.contains(e.getId())) {
                dataToInsert.add(e);
                mIDSet.add(e.getId());
            }
        }
        // too few new unique items: request the next page right away
        if (dataToInsert.size() < 6 &&
                mDataLoader != null) {
            mDataLoader.onLoadMore();
        }
        // Items are appended only after the possible onLoadMore call. A batch of only duplicates
        // still triggers the request and then notifies an empty range.
        int startPos = mData.size();
        mData.addAll(dataToInsert);
        try {
            Field mNextLoadEnableField = BaseQuickAdapter.class.getDeclaredField("mNextLoadEnable");
            Field mLoadingMoreEnableField = BaseQuickAdapter.class.getDeclaredField("mLoadingMoreEnable");
            mNextLoadEnableField.setAccessible(true);
            mLoadingMoreEnableField.setAccessible(true);

            // When the next load is still enabled, the loading-more flag is cleared so the base
            // class can start another load.
            boolean nextLodEnable = mNextLoadEnableField.getBoolean(this);
            if (nextLodEnable) {
                mLoadingMoreEnableField.setBoolean(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Positions are offset by the headers: with 10 items and 1 header, new items are reported
        // from position 11.
        notifyItemRangeInserted(startPos + getHeaderLayoutCount(), dataToInsert.size());
    }
}
