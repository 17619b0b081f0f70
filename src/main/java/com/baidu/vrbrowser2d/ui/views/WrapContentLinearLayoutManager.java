package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.sw.library.utils.Logger;

/**
 * Linear layout manager for lists whose data changes while a layout is pending: the layout pass
 * that finds the adapter out of step with the items it laid out is dropped instead of crashing,
 * and the next pass lays out the new data.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("WrapContentLinearLayoutManager", "layout dropped: " + e.getMessage());
        }
    }
}
