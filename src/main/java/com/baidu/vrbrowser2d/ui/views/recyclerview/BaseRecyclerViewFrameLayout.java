/*
 * Hosts a SwipeToLoadLayout around a RecyclerView and routes pull-to-refresh, load-more and item
 * clicks to a settable IDataLoader and OnClickListener. Every constructor runs setupViews, which
 * inflates the swipe layout and finds the list by swipe_target. Callers then set the layout
 * manager, adapter, loader and click listener; the empty-view and openLoadMore methods call
 * mAdapter, so setAdapter must come first. Refresh state changes are posted to the swipe layout,
 * so they run later on its message queue rather than during the caller's frame.
 */
package com.baidu.vrbrowser2d.ui.views.recyclerview;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser2d.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.SimpleClickListener;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class BaseRecyclerViewFrameLayout extends FrameLayout {

    protected LayoutInflater mLayoutInflater;

    protected SwipeToLoadLayout mSwipeToLoadLayout;

    protected RecyclerView mRecyclerView;

    protected RecyclerView.LayoutManager mLayoutManager;

    protected BaseQuickAdapter mAdapter;

    protected OnClickListener mOnClickListener;

    protected IRecyclerViewContract.IDataLoader mDataLoader;

    protected View mLoadMoreView;

    protected View mLoadMoreFailView;

    protected View mDataEmptyView;

    protected View mErrorEmptyView;

    protected View mInvalidEmptyView;

    public BaseRecyclerViewFrameLayout(Context context) {
        super(context);

        setupViews();
    }

    public BaseRecyclerViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setupViews();
    }

    public BaseRecyclerViewFrameLayout(Context context, AttributeSet attrs,
                                       int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setupViews();
    }

    protected void setupViews() {
        mLayoutInflater = LayoutInflater.from(getContext());

        // Inflated without a root, so any XML layout params are dropped and explicit MATCH_PARENT
        // params are given when adding it.
        mSwipeToLoadLayout = (SwipeToLoadLayout) mLayoutInflater.inflate(
                R.layout.recyclerview_framelayout, null, false);

        addView(mSwipeToLoadLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        ));

        // The cast fails unless the inflated layout's swipe_target view is a RecyclerView.
        mRecyclerView = (RecyclerView) mSwipeToLoadLayout.findViewById(R.id.swipe_target);

        // A user pull only reaches the loader if one has been set; with none, the gesture starts
        // no load.
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mDataLoader != null) {
                    mDataLoader.onRefresh();
                }
            }
        });

    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(BaseQuickAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(adapter);

        // A new touch listener is added on every call, so a second setAdapter would forward each
        // click twice. mOnClickListener is read at click time, so it may be set before or after
        // the adapter.
        mRecyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemClick(view, position);
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemLongClick(view, position);
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemChildClick(view, position);
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int position) {
                if (mOnClickListener != null) {
                    mOnClickListener.onItemChildLongClick(view, position);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    /**
     * Takes the nested OnClickListener type, so this overloads rather than overrides
     * View.setOnClickListener.
     */
    public void setOnClickListener(OnClickListener OnClickListener) {
        mOnClickListener = OnClickListener;
    }

    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    /**
     * The network-failure view is inflated once and reused on later calls.
     */
    public void setErrorEmptyView() {
        if (mErrorEmptyView == null) {
            mErrorEmptyView = mLayoutInflater.inflate(R.layout.common_network_fail, null);
        }
        mAdapter.setEmptyView(mErrorEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only stores the view; showDataEmptyView is what hands it to the adapter.
     */
    public void setDataEmptyView(View view) {
        mDataEmptyView = view;
    }

    public void showDataEmptyView() {
        mAdapter.setEmptyView(mDataEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    public void setInvalidEmptyView() {
        if (mInvalidEmptyView == null) {
            // Uses fl_content as the parent for layout params without attaching to it; if no such
            // view is found, the root's params are dropped.
            mInvalidEmptyView = mLayoutInflater.inflate(
                    R.layout.resource_offline_activity, (ViewGroup) findViewById(R.id.fl_content), false);
        }
        mAdapter.setEmptyView(mInvalidEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    public void enableRefresh(boolean enabled) {
        mSwipeToLoadLayout.setRefreshEnabled(enabled);
    }

    /**
     * Enables the adapter's load-more with the given page size and sends each request to the
     * loader. The loading and failure footers are inflated once and reused on repeated calls.
     */
    public void openLoadMore(int pageSize) {
        mAdapter.openLoadMore(pageSize);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if (mDataLoader != null) {
                    mDataLoader.onLoadMore();
                }
            }
        });

        if (mLoadMoreView == null) {
            mLoadMoreView =  mLayoutInflater.inflate(R.layout.common_loadmore, null);
            GifImageView gifImageView = (GifImageView) mLoadMoreView.findViewById(R.id.loading_more);
            if (gifImageView != null) {
                try {
                    GifDrawable gifDrawable = (GifDrawable) gifImageView.getDrawable();
                    if (gifDrawable != null) {
                        // A loop count of 0 makes the GIF loop forever; any exception, such as a
                        // drawable that is not a GifDrawable, is ignored and the default loop
                        // count stays.
                        gifDrawable.setLoopCount(0);
                    }
                } catch (Exception e) {

                }
            }
        }
        mAdapter.setLoadingView(mLoadMoreView);

        if (mLoadMoreFailView == null) {
            mLoadMoreFailView = mLayoutInflater.inflate(R.layout.common_loadmore_fail, null);

        }
        mAdapter.setLoadMoreFailedView(mLoadMoreFailView);
    }

    /**
     * Load-more with no footer views. When scrolling stops and the list cannot scroll further down
     * (direction 1), the loader is asked for more. This repeats on each idle at the bottom, and
     * BaseRecyclerViewDataLoader's in-progress flag drops duplicate requests.
     */
    public void openNoViewLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!ViewCompat.canScrollVertically(recyclerView, 1)) {
                        if (mDataLoader != null) {
                            mDataLoader.onLoadMore();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Only shows the refreshing state; unlike refresh, it does not ask the loader for data.
     */
    public void setRefreshing() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    /**
     * Shows the refreshing state and then starts the load in the same posted run, so both happen
     * after pending layout.
     */
    public void refresh() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
                if (mDataLoader != null) {
                    mDataLoader.onRefresh();
                }
            }
        });
    }

    public void endRefreshing() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the callbacks
     * they need.
     */
    public static class OnClickListener {
        public void onItemClick(View view, int position) {};

        public void onItemLongClick(View view, int position) {};

        public void onItemChildClick(View view, int position) {}

        public void onItemChildLongClick(View view, int position) {}
    }
}
