/*
 * Abstract base for the grid screens: it builds a grid RecyclerView inside the frame layout view,
 * installs the subclass's adapter, decoration and click listener, and starts loading. Subclasses
 * must supply setupAdapter and setupModel and may override the span count, layout manager,
 * spacing, loader and click hooks, which onCreate calls in a fixed order. A topic_id extra
 * switches the source to a topic list loaded with refresh off; without it the subclass model is
 * used with refresh and load more. onDestroy cancels the request and the pending two-second empty
 * check.
 */
package com.baidu.vrbrowser2d.ui.home.grid;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.sapi2.base.utils.TextUtil;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.common.cachemodel.IModel;
import com.baidu.vrbrowser.common.cachemodel.apimodel.APICommonListModel;
import com.baidu.vrbrowser.utils.APIList;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.SimpleAppBarActivity;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewDataLoader;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayout;
import com.baidu.vrbrowser2d.ui.common.recyclerview.BaseRecyclerViewFrameLayoutMVPView;
import com.baidu.vrbrowser2d.ui.common.recyclerview.CommonSpacesItemDecoration;
import com.baidu.vrbrowser2d.ui.common.recyclerview.IRecyclerViewContract;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public abstract class CommonGridActivity extends SimpleAppBarActivity {

    protected RecyclerView mRecyclerView;

    protected static final String TAG = "CommonGridActivity";
    protected BaseQuickAdapter mAdapter;
    protected BaseRecyclerViewFrameLayoutMVPView mRecyclerViewFrameLayout;
    protected IRecyclerViewContract.IDataLoader mDataLoader;
    protected RecyclerView.ItemDecoration mItemDecoration;
    /**
     * Created while the activity is built, so the delayed check posted in onCreate runs on that
     * same thread; onDestroy clears it.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mRecyclerViewFrameLayout = (BaseRecyclerViewFrameLayoutMVPView) findViewById(R.id.recyclerview_framelayout);
        // mRecyclerView must be set before the setup hooks below, since setupItemDecoration and
        // setupScrollbarStyle act on it directly.
        mRecyclerView = mRecyclerViewFrameLayout.getRecyclerView();

        mRecyclerViewFrameLayout.setLayoutManager(setupLayoutManager());

        mItemDecoration = setupItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);

        setupScrollbarStyle();

        mAdapter = setupAdapter();
        mRecyclerViewFrameLayout.setAdapter(mAdapter);

        mRecyclerViewFrameLayout.setOnClickListener(setupOnClickListener());

        String topicId = getIntent().getStringExtra("topic_id");
        String barTitle = getIntent().getStringExtra("topic_title");
        // The loader is created before the branch so either path can give it a model before it is
        // attached to the frame layout.
        mDataLoader = setupDataLoader();

        // A topic_id that TextUtil reports as present selects the topic endpoint, with the id
        // appended to its prefix, and uses topic_title as the bar title.
        if (!TextUtil.isNullOrEmptyWithTrim(topicId)) {
            // topic content list, loaded once without refresh
            IModel model = new APICommonListModel(APIList.topicAPIUrlWithIDPrefix + topicId, new TypeToken<List<VideoDetailBean>>(){}, VideoDetailBean.class, null);
            mDataLoader.setModel(model);
            mRecyclerViewFrameLayout.enableRefresh(false);
            setBarTitle(barTitle);
        } else {
            IModel model = setupModel();
            mDataLoader.setModel(model);
            // Only the non-topic path turns on pull refresh and load more.
            enableRefreshAndLoadMore();
        }
        mRecyclerViewFrameLayout.setDataLoader(mDataLoader);

        setupOnDataLoaderListener();

        // The first load starts only after the listener is registered, so this load's result
        // reaches the listener.
        mDataLoader.onRefresh();

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If after 2000 ms the adapter still holds no items, the refreshing indicator is
                // shown; if items arrived first, nothing happens.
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
        mRecyclerViewFrameLayout.cancelDataLoaderRequest();
        // Removes the pending two-second check so it cannot touch the views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * The topic_id extra as a number, read as the String extra that onCreate reads. A missing,
     * blank or non-numeric extra gives -1.
     */
    protected int getTopicIdExtra() {
        String topicId = getIntent().getStringExtra("topic_id");
        if (!TextUtil.isNullOrEmptyWithTrim(topicId)) {
            try {
                // Trimming lets a padded value such as " 12 " parse as 12.
                return Integer.parseInt(topicId.trim());
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Drives the column count, the page size and the choice of horizontal spacing; subclasses
     * override it.
     */
    protected int getSpanCount() {
        return 2;
    }

    protected int getPageSize() {
        // Rounds 20 down to a whole number of rows so a page fills complete rows: two columns give
        // 20, three give floor(6.67) * 3 = 18.
        return (int)(Math.floor(20D / getSpanCount())) * getSpanCount();
    }

    protected RecyclerView.LayoutManager setupLayoutManager() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, getSpanCount()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                // Asks the layout manager to lay out items over three times the visible content
                // height beyond the viewport, so rows are ready before they scroll in; a 1000 px
                // content height gives 3000 px.
                return (getHeight() - getPaddingTop() - getPaddingBottom()) * 3;
            }
        };
        return gridLayoutManager;
    }

    protected RecyclerView.ItemDecoration setupItemDecoration() {
        int paddingHorInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_hor);
        int paddingVerInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_padding_ver);
        // Sets horizontal padding on the list itself, while the vertical padding dimension goes to
        // the decoration as both of its last two arguments.
        mRecyclerView.setPadding(paddingHorInPixels, 0, paddingHorInPixels, 0);
        int spacingHorInPixels = getSpacingHor();
        int spacingVerInPixels = getResources().getDimensionPixelSize(R.dimen.common_grid_recyclerview_spacing_ver);
        CommonSpacesItemDecoration commonSpacesItemDecoration = new CommonSpacesItemDecoration(spacingHorInPixels, spacingVerInPixels, paddingVerInPixels, paddingVerInPixels);
        return commonSpacesItemDecoration;
    }

    protected void setupScrollbarStyle() {
        mRecyclerView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    protected int getSpacingHor() {
        // Two columns take the narrow spacing dimension; any other count takes the wide one.
        return getResources().getDimensionPixelSize(getSpanCount() == 2 ? R.dimen.common_grid_recyclerview_narrow_spacing_hor : R.dimen.common_grid_recyclerview_wide_spacing_hor);
    }

    protected IRecyclerViewContract.IDataLoader setupDataLoader() {
        return new BaseRecyclerViewDataLoader();
    }

    protected void setupOnDataLoaderListener() {
        this.mRecyclerViewFrameLayout.setOnDataLoaderLister(new BaseRecyclerViewFrameLayoutMVPView.OnDataLoaderLister() {
            @Override
            public void onRefreshResult(String error, List data) {
                // Nothing
            }

            @Override
            public void onLoadMoreResult(String error, List data) {
                // An error-free load-more that returns an empty list calls loadComplete on the
                // decoration when it is a CommonSpacesItemDecoration; an error or a null list does
                // not.
                if(error == null && data != null && data.isEmpty() && mItemDecoration instanceof CommonSpacesItemDecoration) {
                    ((CommonSpacesItemDecoration)mItemDecoration).loadComplete();
                }
            }
        });
    }

    protected BaseRecyclerViewFrameLayout.OnClickListener setupOnClickListener() {
        return null;
    }

    protected abstract BaseQuickAdapter setupAdapter();

    protected abstract IModel setupModel();

    protected void enableRefreshAndLoadMore() {
        mRecyclerViewFrameLayout.enableRefresh(true);
        mRecyclerViewFrameLayout.openNoViewLoadMore();
    }

}
