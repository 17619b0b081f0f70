/*
 * Spaces items evenly for grid, vertical-list and horizontal-list layouts, based on each item's
 * column within the span count. The first row gets tPadding at the top instead of vSpace. After
 * loadComplete, the final items get bPadding at the bottom. setIncludeEdge chooses whether the
 * outer left and right edges also get spacing.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.sw.library.utils.LogUtils;

public class CommonSpacesItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * 下面外边距多少
     */
    private int bPadding;

    /**
     * 上面外边距多少
     */
    private int tPadding;


    /**
     * 间隔
     */
    private int vSpace;

    /**
     * 间隔
     */
    private int hSpace;

    /**
     * 是否包括边缘
     */
    private boolean mIncludeEdge;

    /**
     * 是否完成
     */
    private boolean loadComplete;

    public CommonSpacesItemDecoration(int hSpace, int vSpace) {
        this.loadComplete = false;
        this.mIncludeEdge = false;
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.tPadding = 0;
        this.bPadding = 0;
    }

    public CommonSpacesItemDecoration(int hSpace, int vSpace, int tPadding, int bPadding) {
        this.loadComplete = false;
        this.mIncludeEdge = false;
        this.hSpace = hSpace;
        this.vSpace = vSpace;
        this.tPadding = tPadding;
        this.bPadding = bPadding;
    }
    public void setIncludeEdge(boolean bIncludeEdg) {
        mIncludeEdge = bIncludeEdg;
    }

    public void loadComplete() {
        loadComplete = true;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int pos = parent.getChildLayoutPosition(view);

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // A vertical linear list keeps one span; a horizontal one counts every item as one row, so
        // each item gets tPadding on top.
        int spanCount = 1;
        if (layoutManager instanceof GridLayoutManager) {
            // Grid 格子结构
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof LinearLayoutManager) {
            int orientation = ((LinearLayoutManager)layoutManager).getOrientation();
            if (orientation == LinearLayoutManager.HORIZONTAL) {// 横向滚动时所有条目视为一行
                spanCount = layoutManager.getItemCount();
            }
        }

        int totalCount = parent.getAdapter().getItemCount();

        // Assumes every grid item spans one column.
        int column = pos % spanCount;

        // Example with hSpace 30 and 3 spans: with edges, columns get left/right 30/10, 20/20,
        // 10/30; without, 0/20, 10/10, 20/0; adjacent gaps total 30 either way.
        if (mIncludeEdge) {

            outRect.left = hSpace - column * hSpace / spanCount;
            outRect.right = (column + 1) * hSpace / spanCount;

            // 非顶层
            if (pos >= spanCount) {
                outRect.top = vSpace;
            }
        } else {

            outRect.left = column * hSpace / spanCount;
            outRect.right = hSpace - (column + 1) * hSpace / spanCount;

            // 非顶层
            if (pos >= spanCount) {
                outRect.top = vSpace;
            }
        }

        // Overrides top even when tPadding is 0, so the first row never gets vSpace.
        if (pos < spanCount) {
            outRect.top = tPadding;
        }

        if(loadComplete) {
            // 在底部下面
            if ((totalCount - pos) <=  spanCount){
                outRect.bottom = bPadding;
            }
        }

        LogUtils.d("getItemOffsets", String.format("[%d,%d,%d],(%d,%d,%d,%d)", pos, spanCount, totalCount, outRect.left, outRect.top, outRect.right, outRect.bottom));
    }
}
