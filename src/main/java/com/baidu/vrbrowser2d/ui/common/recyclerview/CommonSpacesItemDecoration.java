/*
 * Computes item offsets so that horizontal gaps between columns stay even, with vSpace between
 * rows and tPadding on the first row. bPadding goes under the last row only after loadComplete is
 * called. For a grid, the span count comes from GridLayoutManager. A horizontal linear layout is
 * treated as one row holding every item, and a vertical one as a single column.
 */
package com.baidu.vrbrowser2d.ui.common.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.sw.library.utils.LogUtils;

public class CommonSpacesItemDecoration extends RecyclerView.ItemDecoration {
    private int hSpace;
    private int vSpace;
    private int tPadding;
    private int bPadding;
    /**
     * This is one-way: nothing resets it, so a reused decoration keeps the bottom padding.
     */
    private boolean loadComplete = false;
    private boolean mIncludeEdge = false;

    public CommonSpacesItemDecoration(int hSpace, int vSpace){
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        tPadding = 0;
        bPadding = 0;
    }

    public CommonSpacesItemDecoration(int hSpace, int vSpace, int tPadding, int bPadding) {
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.tPadding = tPadding;
        this.bPadding = bPadding;
    }

    public void setIncludeEdge(boolean includeEdge) {
        mIncludeEdge = includeEdge;
    }

    public void loadComplete() {
        loadComplete = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);
        int spanCount = 1;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if(layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager)layoutManager).getSpanCount();
        } else if(layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager)layoutManager).getOrientation();
            if(orientation == LinearLayoutManager.HORIZONTAL) {
                // The span count is the item count, so each item is its own column and pos <
                // spanCount always holds, giving every item tPadding on top.
                spanCount = layoutManager.getItemCount();
            } else {
                spanCount = 1;
            }
        }

        int totalCount = parent.getAdapter().getItemCount();
        int column = pos % spanCount;
        if(mIncludeEdge) {
            // Example: hSpace 30 and 3 columns give left/right of 30/10, 20/20 and 10/30. The
            // outer edges get the full space and each inner gap adds up to 30.
            outRect.left = hSpace - hSpace * column / spanCount;
            outRect.right = (column + 1) * hSpace / spanCount;
        }
        else {
            // Example: hSpace 30 and 3 columns give 0/20, 10/10 and 20/0. The outer edges get
            // nothing and each inner gap adds up to 30. With one column, both sides are 0.
            outRect.left = hSpace * column / spanCount;
            outRect.right = hSpace - (column + 1) * hSpace / spanCount;
        }

        if(pos >= spanCount){
            outRect.top = vSpace;
        }

        if(pos < spanCount) {
            outRect.top = tPadding;
        }

        // Example: 10 items and 3 spans give positions 7, 8 and 9 the bottom padding, since 10 - 7
        // = 3, even though 7 and 8 sit in the row above 9.
        if(loadComplete && (totalCount - pos <= spanCount)) {
            outRect.bottom = bPadding;
        }

        LogUtils.d("getItemOffsets", String.format("[%d,%d,%d],(%d,%d,%d,%d)", pos, spanCount, totalCount, outRect.left, outRect.top, outRect.right, outRect.bottom));
    }
}
