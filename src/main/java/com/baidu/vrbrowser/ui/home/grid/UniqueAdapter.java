/*
 * Keeps a video grid adapter free of repeated item IDs. setNewData resets the ID set to the new
 * list. addData appends only items whose ID has not been seen, and asks the attached data loader
 * for another page when a batch yields too few new items. That refill only happens after
 * setDataLoader has been called.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.view.View;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser2d.ui.common.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class UniqueAdapter extends BaseQuickAdapter<VideoDetailBean> {

    /**
     * IDs of every item passed through setNewData or addData. Items given to a constructor are not
     * recorded here.
     */
    private Set<Integer> mIDSet;

    private IRecyclerViewContract.IDataLoader mDataLoader;

    public UniqueAdapter(int layoutResId, List<VideoDetailBean> data) {
        super(layoutResId, data);
        mIDSet = new HashSet<>();
    }

    public UniqueAdapter(List<VideoDetailBean> data) {
        super(data);
        mIDSet = new HashSet<>();
    }

    public UniqueAdapter(View contentView, List<VideoDetailBean> data) {
        super(contentView, data);
        mIDSet = new HashSet<>();
    }

    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader){
        mDataLoader = dataLoader;
    }

    @Override
    public void setNewData(List<VideoDetailBean> data) {
        super.setNewData(data);
        mIDSet.clear();

        // Rebuilt from scratch so IDs from the replaced list no longer block those items from
        // coming back.
        for(VideoDetailBean videoDetailBean : data){
            mIDSet.add(videoDetailBean.getId());
        }
    }

    @Override
    public void addData(List<VideoDetailBean> videoDetailBeans) {

        ArrayList<VideoDetailBean> data = new ArrayList<>();
        for(VideoDetailBean videoDetailBean : videoDetailBeans){
            // The set grows inside the loop, so repeats within one batch are dropped too: IDs [1,
            // 2, 2] against an empty set add 1 and 2 once each.
            if(!mIDSet.contains(videoDetailBean.getId())){
                data.add(videoDetailBean);
                mIDSet.add(videoDetailBean.getId());
            }
        }
        // too few new items after removing duplicates: ask for the next page
        if(data.size() < 6 && mDataLoader != null) {
            mDataLoader.onLoadMore();
        }
        // The filtered list is appended even when empty, after any load-more request has been
        // made.
        super.addData(data);
    }
}
