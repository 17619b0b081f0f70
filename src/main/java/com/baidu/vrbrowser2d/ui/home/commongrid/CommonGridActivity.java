/*
 * Base screen for a paged grid of items, built as the view half of a view/presenter pair. onCreate
 * wires the layout manager, spacing decoration, scrollbar style and a subclass-supplied adapter
 * into the recycler frame layout. setPresenter must follow onCreate: it reads the topic extras
 * from the intent and has the presenter build the model, which calls back into setDataLoader. Then
 * a delayed check shows the refreshing state if the list is still empty. onDestroy cancels the
 * pending request and the delayed check.
 */
package com.baidu.vrbrowser2d.ui.home.commongrid;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.views.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.views.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.views.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.List;

public abstract class CommonGridActivity extends SimpleAppBarActivity implements CommonGridContract.View {
    protected final static String TAG = "CommonGridActivity";
    protected BaseRecyclerViewFrameLayoutMVPView mRecyclerViewFrameLayout;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.ItemDecoration mItemDecoration;
    protected BaseQuickAdapter mAdapter;
    protected CommonGridContract.Presenter mPresenter;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerViewFrameLayout = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        mRecyclerView = mRecyclerViewFrameLayout.getRecyclerView();

        mRecyclerViewFrameLayout.setLayoutManager(setupLayoutManager());
        // setupItemDecoration pads mRecyclerView, so mRecyclerView must be assigned before this
        // call.
        mItemDecoration = setupItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);
        setupScrollbarStyle();
        // Subclasses must supply the adapter; it is created after the decoration and scrollbar
        // setup and only then attached.
        mAdapter = setupAdapter();

        mRecyclerViewFrameLayout.setAdapter(mAdapter);
        mRecyclerViewFrameLayout.setOnClickListener(setupOnClickListener());

    }

    /**
     * Hook for the column count; getSpacingHor and getPageSize both derive their values from it.
     */
    protected int getSpanCount() {
        return 2;
    }

    protected RecyclerView.LayoutManager setupLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getSpanCount()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // lay out three screens of items ahead
                return (getHeight() - getPaddingTop() - getPaddingBottom()) * 3;
            }
        };
        return gridLayoutManager;
    }

    protected RecyclerView.ItemDecoration setupItemDecoration() {
        // Horizontal padding goes on the RecyclerView itself; vertical padding is passed to the
        // decoration instead.
        int paddingHorInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int paddingVerInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_ver);
        mRecyclerView
                .setPadding(paddingHorInPixels, 0, paddingHorInPixels, 0);

        int spacingHorInPixels = getSpacingHor();
        int spacingVerInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_spacing_ver);

        // The same vertical padding value is passed for both of the last two arguments.
        CommonSpacesItemDecoration commonSpacesItemDecoration =
                new CommonSpacesItemDecoration(spacingHorInPixels, spacingVerInPixels, paddingVerInPixels, paddingVerInPixels);
        return commonSpacesItemDecoration;

    }

    protected void setupScrollbarStyle() {
        mRecyclerView.setScrollBarStyle(android.view.View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /**
     * Exactly two columns use the narrow spacing; any other count uses the wide spacing.
     */
    protected int getSpacingHor() {
        return getResources().getDimensionPixelSize(
                (getSpanCount() == 2)?
                        R.dimen.common_grid_recyclerview_narrow_spacing_hor :
                        R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected void setupOnDataLoaderListener() {
        mRecyclerViewFrameLayout.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderLister() {
            @Override
            public void onRefreshResult(String errorMsg, List data) {
            }

            @Override
            public void onLoadMoreResult(String errorMsg, List data) {
                // Only a successful load-more that returns an empty list marks the decoration as
                // complete; errors and null data leave it unchanged.
                if (null == errorMsg && null != data && data.isEmpty()) {
                    if (mItemDecoration instanceof CommonSpacesItemDecoration) {
                        ((CommonSpacesItemDecoration)mItemDecoration).loadComplete();
                    }
                }
            }
        });
    }

    /**
     * No click listener by default; subclasses override this to react to item clicks.
     */
    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return null;
    }

    protected void enableRefreshAndLoadMore() {
        mRecyclerViewFrameLayout.enableRefresh(true);
        mRecyclerViewFrameLayout.openNoViewLoadMore();
    }

    @Override
    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        // The presenter calls this from setupModel, so the loader listener is installed before the
        // presenter's first onRefresh.
        mRecyclerViewFrameLayout.setDataLoader(dataLoader);
        setupOnDataLoaderListener();
    }

    @Override
    public void setPresenter(@NonNull CommonGridContract.Presenter presenter) {
        // A missing topic_id extra yields null, which takes the else branch below.
        String id = getIntent().getStringExtra("topic_id");
        String barTitle = getIntent().getStringExtra("topic_title");
        mPresenter = presenter;
        mPresenter.setupModel(id);
        // A non-blank topic id gives a fixed topic list with pull-to-refresh off and the bar
        // titled from topic_title. Otherwise refresh and load-more are both enabled.
        if(!TextUtil.isNullOrEmptyWithTrim(id)) {
            mRecyclerViewFrameLayout.enableRefresh(false);
            setBarTitle(barTitle);
        } else {
            enableRefreshAndLoadMore();
        }

        // show the refreshing state if nothing has loaded after a short delay
        // mAdapter must already exist, so this must be called after onCreate.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 2000 ms after setPresenter, and only shows the spinner if nothing has
                // arrived by then.
                if (mAdapter.getItemCount() == 0) {
                    mRecyclerViewFrameLayout.setRefreshing();
                }
            }
        }, 2000);
    }

    @Override
    protected int getContentViewLayoutRes() {
        return R.layout.common_grid_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing every callback also drops the delayed refresh check if it has not run yet.
        mRecyclerViewFrameLayout.cancelDataLoaderRequest();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getPageSize() {
        // Rounds 20 down to a multiple of the column count so pages fill whole rows: 2 columns
        // give 20, 3 columns give floor(6.67)*3 = 18.
        return (int)Math.floor(20.0 / getSpanCount()) * getSpanCount();
    }

    protected abstract BaseQuickAdapter setupAdapter();
}
