/*
 * Base screen for a scrolling grid hosted in a recycler frame layout, with subclasses supplying
 * the adapter and data model through abstract hooks. onCreate wires the layout manager, item
 * decoration, adapter and click listener through overridable methods. It then takes one of two
 * paths: a topic passed as JSON in the "data" extra is shown as a fixed list with refresh off, or
 * a data loader is built around the subclass model and refreshed at once. onDestroy cancels any
 * pending loader request and the delayed empty-list check posted by onCreate.
 */
package com.baidu.vrbrowser.ui.home.grid;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.vrbrowser.R;
import com.baidu.vrbrowser.bean.TopicBean;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser.ui.common.model.IModel;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewDataLoader;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.common.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.Gson;

import java.util.List;

public abstract class CommonGridActivity extends SimpleAppBarActivity {

    protected static final String TAG = "CommonGridActivity";

    protected BaseRecyclerViewFrameLayoutMVPView mRecyclerViewFrameLayout;
    protected RecyclerView mRecyclerView;
    protected BaseQuickAdapter mAdapter;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected IRecyclerViewContract.IDataLoader mDataLoader;
    /**
     * Owned by the activity so every callback it posts can be removed in onDestroy.
     */
    private final Handler mHandler = new Handler();

    abstract protected BaseQuickAdapter setupAdapter();

    abstract protected IModel setupModel();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mRecyclerViewFrameLayout = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        // mRecyclerView must be set before the decoration step, because setupItemDecoration pads
        // it directly.
        mRecyclerView = mRecyclerViewFrameLayout.getRecyclerView();

        // The layout manager takes its column count from getSpanCount, which subclasses override.
        mRecyclerViewFrameLayout.setLayoutManager(setupLayoutManager());

        mItemDecoration = setupItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);
        setupScrollbarStyle();

        mAdapter = setupAdapter();
        mRecyclerViewFrameLayout.setAdapter(mAdapter);

        mRecyclerViewFrameLayout.setOnClickListener(setupOnClickListener());

        // When the "data" extra is present, the grid shows that topic's inactive items and no data
        // loader is created, so mDataLoader stays null on this path.
        String data = getIntent().getStringExtra("data");
        if (data != null) {

            Gson gson = new Gson();
            TopicBean topicBean = gson.fromJson(data, TopicBean.class);
            if (topicBean != null && topicBean.getInactiveItemList() != null) {
                mAdapter.setNewData(topicBean.getInactiveItemList());
            }
            // Refresh is turned off even if parsing gave no items, so an empty topic stays empty.
            mRecyclerViewFrameLayout.enableRefresh(false);
            if (topicBean != null) {
                setBarTitle(topicBean.getName());
            }
        } else {

            // The model is attached to the loader before the loader is handed to the frame layout
            // and its listener is installed.
            mDataLoader = setupDataLoader();
            IModel m = setupModel();
            mDataLoader.setModel(m);
            mRecyclerViewFrameLayout.setDataLoader(mDataLoader);
            setupOnDataLoaderListener();

            enableRefreshAndLoadMore();
            // 首先触发刷新
            mDataLoader.onRefresh();

            // If nothing has arrived after 2000 ms, the refreshing indicator is shown; a load that
            // has already produced items skips it.
            Handler h = mHandler;
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mAdapter.getItemCount() == 0) {
                        mRecyclerViewFrameLayout.setRefreshing();
                    }
                }
            }, 2000);
        }
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.common_grid_activity;
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        mRecyclerViewFrameLayout.cancelDataLoaderRequest();
        // Removes the pending delayed check so it cannot touch views after the activity is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    protected int getSpanCount() {
        return 2;
    }

    /**
     * Rounds 20 down to a multiple of the column count so pages fill whole rows: 2 columns give
     * floor(20/2.0)=10, times 2 = 20; 3 columns give floor(6.67)=6, times 3 = 18.
     */
    protected int getPageSize() {
        // pageSize取spanCount的倍数
        return (int)Math.floor(20 / (double)getSpanCount()) * getSpanCount();
    }

    protected RecyclerView.LayoutManager setupLayoutManager() {
        GridLayoutManager ret = new GridLayoutManager(this, getSpanCount());
        return ret;
    }

    protected RecyclerView.ItemDecoration setupItemDecoration() {

        // The horizontal padding goes on the recycler view's sides, while the vertical padding is
        // passed to the decoration as its top and bottom spacing.
        int paddingHor = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int paddingVer = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_ver);
        mRecyclerView.setPadding(paddingHor, 0, paddingHor, 0);

        int spacingHor = getSpacingHor();
        int spacingVer = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_spacing_ver);

        CommonSpacesItemDecoration ret =  new CommonSpacesItemDecoration(spacingHor, spacingVer, paddingVer, paddingVer);

        return ret;
    }

    protected void setupScrollbarStyle() {
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    protected int getSpacingHor() {
        // Two columns get the narrow spacing dimension; any other count gets the wide one.
        return getResources().getDimensionPixelSize(getSpanCount() == 2 ? R.dimen.common_grid_recyclerview_narrow_spacing_hor : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected IRecyclerViewContract.IDataLoader setupDataLoader() {
        return new BaseRecyclerViewDataLoader();
    }

    protected void setupOnDataLoaderListener() {
        mRecyclerViewFrameLayout.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderLister() {
            @Override
            public void onRefreshResult(String err, List data) {
                // do nothing, just use default implemention
            }

            @Override
            public void onLoadMoreResult(String err, List data) {
                // An error-free but empty load-more result means no further pages, so the
                // decoration is told loading is complete and the adapter is redrawn so the
                // decoration can be applied again.
                if (err == null && data != null && data.isEmpty()
                        && mItemDecoration instanceof CommonSpacesItemDecoration) {
                    ((CommonSpacesItemDecoration) mItemDecoration).loadComplete();
                    mRecyclerView.getAdapter().notifyDataSetChanged();
                }
            }
        });
    };

    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        // Returning null leaves item clicks unhandled unless a subclass overrides this.
        return null;
    }

    /**
     * Used only on the data-loader path; the topic path turns refresh off instead.
     */
    protected void enableRefreshAndLoadMore() {
        mRecyclerViewFrameLayout.enableRefresh(true);
        mRecyclerViewFrameLayout.openNoViewLoadMore();
    }
}
