/*
 * Holds a list of video beans without repeated ids, so paged loads only append videos not yet
 * shown. A set of ids is rebuilt on setNewData and grows in addData. When a page yields fewer than
 * six new videos, addData asks the data loader for another page. loadComplete and addData change
 * private load-more flags of the base adapter by reflection.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.view.View;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.common.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UniqueAdapter extends BaseQuickAdapter<VideoDetailBean> {
    /**
     * Ids of beans added since the last setNewData. It starts empty even when a constructor gets
     * data.
     */
    private Set<Integer> mIDSet;
    private IRecyclerViewContract.IDataLoader mDataLoader;

    public UniqueAdapter(List<VideoDetailBean> data) {
        super(data);
        mIDSet = new HashSet<>();
    }

    public UniqueAdapter(View contentView, List<VideoDetailBean> data) {
        super(contentView, data);
        mIDSet = new HashSet<>();
    }

    public UniqueAdapter(int layoutResId, List<VideoDetailBean> data) {
        super(layoutResId, data);
        mIDSet = new HashSet<>();
    }

    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    @Override
    public void setNewData(List<VideoDetailBean> data) {
        // data must not be null, or the loop below throws; duplicate ids in data stay in the list
        // but count once in the set.
        super.setNewData(data);
        mIDSet.clear();
        for (VideoDetailBean bean : data) {
            mIDSet.add(bean.getId());
        }
    }

    @Override
    public void loadComplete() {
        try {
            // Looks up the base adapter's private flags by name and turns both off. If either
            // field is absent, the exception is printed and any flags not yet set keep their
            // values.
            Field mNextLoadEnableField = BaseQuickAdapter.class.getDeclaredField("mNextLoadEnable");
            mNextLoadEnableField.setAccessible(true);
            mNextLoadEnableField.setBoolean(this, false);

            Field mLoadingMoreEnableField = BaseQuickAdapter.class.getDeclaredField("mLoadingMoreEnable");
            mLoadingMoreEnableField.setAccessible(true);
            mLoadingMoreEnableField.setBoolean(this, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addData(List<VideoDetailBean> newData) {
        // With ids {1,2} already known and a page of ids [2,3,3,4], only 3 and 4 are kept. The
        // second 3 is skipped because 278 adds each id as it is accepted.
        List<VideoDetailBean> filterData = new ArrayList<>();
        for (VideoDetailBean bean : newData) {
            if (!mIDSet.contains(bean.getId())) {
                //不存在
                filterData.add(bean);
                mIDSet.add(bean.getId());
            }
        }
        // The extra load is requested before this page is appended, whenever fewer than six new
        // beans remain, including zero.
        if (filterData.size() < 6) {
            //条目太少
            if (mDataLoader != null) {
                mDataLoader.onLoadMore();
            }
        }
        // The old size, plus header rows, gives the adapter position of the first inserted row.
        int originSize = this.mData.size();
        this.mData.addAll(filterData);
        try {
            Field mNextLoadEnableField = BaseQuickAdapter.class.getDeclaredField("mNextLoadEnable");
            Field mLoadingMoreEnableField = BaseQuickAdapter.class.getDeclaredField("mLoadingMoreEnable");
            mNextLoadEnableField.setAccessible(true);
            mLoadingMoreEnableField.setAccessible(true);
            // When more pages are still enabled, the loading flag is cleared so the next scroll
            // can trigger a load.
            if (mNextLoadEnableField.getBoolean(this)) {
                mLoadingMoreEnableField.setBoolean(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.notifyItemRangeInserted(originSize + getHeaderLayoutCount(), filterData.size());
    }
}
