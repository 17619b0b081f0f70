/*
 * Hosts a RecyclerView inside a SwipeToLoadLayout and turns pull-to-refresh, load-more and
 * scroll-to-bottom events into calls on an IDataLoader. Results come back through adapter updates
 * and the empty-state helpers, which put a network-error, invalid-resource or no-data view into
 * the adapter. setupViews runs from every constructor, so the RecyclerView exists at once.
 * setAdapter must be called before the empty-view helpers and openLoadMore, since they use
 * mAdapter directly. The loader may be set later, because every trigger checks it for null. The
 * refresh-state methods post their work to the layout's queue instead of changing it directly.
 */
package com.baidu.vrbrowser2d.ui.common.recyclerview;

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

/**
 * 包含Recyclerview下拉刷新，上拉加载的Frame Layout
 * 数据缺省，网络缺省，上拉加载
 */

public class BaseRecyclerViewFrameLayout extends FrameLayout {

    protected LayoutInflater mLayoutInflater;
    protected SwipeToLoadLayout mSwipeToLoadLayout;
    protected BaseQuickAdapter mAdapter;
    protected RecyclerView mRecyclerView;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected View mDataEmptyView;
    protected View mInvalidEmptyView;
    protected View mErrorEmptyView;
    protected View mLoadMoreView;
    protected View mLoadMoreFailView;
    protected IRecyclerViewContract.IDataLoader mDataLoader;

    /**
     * A class with empty methods rather than an interface, so callers override only the click
     * kinds they need.
     */
    public static class OnClickListener {
        public void onItemClick(View view, int position) {
        }
        public void onItemLongClick(View view, int position) {
        }
        public void onItemChildClick(View view, int position) {
        }
        public void onItemChildLongClick(View view, int position) {
        }
    }

    protected OnClickListener mOnClickListener;

    public BaseRecyclerViewFrameLayout(Context context) {
        super(context);
        setupViews();
    }

    public BaseRecyclerViewFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public BaseRecyclerViewFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupViews();
    }

    protected void setupViews() {
        mLayoutInflater = LayoutInflater.from(getContext());
        // The layout is inflated with no parent, so its size is set by the explicit MATCH_PARENT
        // params in addView below.
        mSwipeToLoadLayout = (SwipeToLoadLayout)mLayoutInflater.inflate(R.layout.recyclerview_framelayout, null, false);
        addView(mSwipeToLoadLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The RecyclerView is looked up by the swipe_target id inside the inflated layout, so that
        // layout must contain it.
        mRecyclerView = (RecyclerView)mSwipeToLoadLayout.findViewById(R.id.swipe_target);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull before setDataLoader does nothing, and the spinner stays up until
                // endRefreshing is called.
                if(mDataLoader != null) {
                    mDataLoader.onRefresh();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Every call adds another item touch listener. Setting an adapter twice makes each click reach
     * mOnClickListener twice.
     */
    public void setAdapter(BaseQuickAdapter adapter) {
        mAdapter = adapter;
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new SimpleClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // The listener is read at click time, so setOnClickListener may be called before
                // or after setAdapter.
                if(mOnClickListener != null) {
                    mOnClickListener.onItemClick(view, i);
                }
            }

            @Override
            public void onItemLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if(mOnClickListener != null) {
                    mOnClickListener.onItemLongClick(view, i);
                }
            }

            @Override
            public void onItemChildClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if(mOnClickListener != null) {
                    mOnClickListener.onItemChildClick(view, i);
                }
            }

            @Override
            public void onItemChildLongClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                if(mOnClickListener != null) {
                    mOnClickListener.onItemChildLongClick(view, i);
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mLayoutManager = layoutManager;
        mRecyclerView.setLayoutManager(mLayoutManager);
    }

    public void setOnClickListener(OnClickListener OnClickListener) {
        mOnClickListener = OnClickListener;
    }

    public void setDataLoader(IRecyclerViewContract.IDataLoader dataLoader) {
        mDataLoader = dataLoader;
    }

    /**
     * Display or redisplay the network error View
     */
    public void setErrorEmptyView() {
        // The error view is inflated once and reused, so showing it again only swaps it back in
        // and redraws.
        if(mErrorEmptyView == null) {
            mErrorEmptyView = mLayoutInflater.inflate(R.layout.common_network_fail, null);
        }
        mAdapter.setEmptyView(mErrorEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Set the data empty View
     * @param dataEmptyView
     */
    public void setDataEmptyView(View dataEmptyView) {
        mDataEmptyView = dataEmptyView;
    }

    /**
     * Display or redisplay the data empty View
     */
    public void showDataEmptyView() {
        // This uses whatever setDataEmptyView last stored. The MVP subclass calls it only when
        // that view is non-null.
        mAdapter.setEmptyView(mDataEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Display or redisplay the resource invalid View
     */
    public void setInvalidEmptyView() {
        if(mInvalidEmptyView == null) {
            // fl_content is looked up in this layout only as a parent for layout params.
            // attachToRoot is false, so nothing is attached there.
            mInvalidEmptyView = mLayoutInflater.inflate(R.layout.resource_offline_activity, (ViewGroup) findViewById(R.id.fl_content), false);
        }
        mAdapter.setEmptyView(mInvalidEmptyView);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Disabling only blocks the pull gesture. refresh() and setRefreshing() still show the
     * indicator.
     */
    public void enableRefresh(boolean refresh) {
        mSwipeToLoadLayout.setRefreshEnabled(refresh);
    }

    /**
     * Switches on the adapter's own load-more with the given page size and routes its request to
     * mDataLoader.onLoadMore. The loading and failed footers are inflated on the first call and
     * reused on later ones.
     */
    public void openLoadMore(int PageSize) {
        mAdapter.openLoadMore(PageSize);
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                if(mDataLoader != null) {
                    mDataLoader.onLoadMore();
                }
            }
        });

        if(mLoadMoreView == null) {
            mLoadMoreView = mLayoutInflater.inflate(R.layout.common_loadmore, null);
            GifImageView loadMore = (GifImageView) mLoadMoreView.findViewById(R.id.loading_more);
            if(loadMore != null) {
                try {
                    // A loop count of 0 makes the GIF repeat without end. Any failure here, such
                    // as a drawable that is not a GifDrawable, is swallowed, so the footer is
                    // still used with its default looping.
                    GifDrawable gd = (GifDrawable) loadMore.getDrawable();
                    if(gd != null) {
                        gd.setLoopCount(0);
                    }
                } catch (Exception e) {

                }
            }
        }

        mAdapter.setLoadingView(mLoadMoreView);

        if(mLoadMoreFailView == null) {
            mLoadMoreFailView = mLayoutInflater.inflate(R.layout.common_loadmore_fail, null);
        }
        mAdapter.setLoadMoreFailedView(mLoadMoreFailView);
    }

    /**
     * An alternative to openLoadMore that needs no footer view. When scrolling stops and the list
     * cannot scroll further down (direction 1), it asks for more. Each call adds another listener,
     * and repeat requests are left to the loader's busy flag.
     */
    public void openNoViewLoadMore() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState==RecyclerView.SCROLL_STATE_IDLE && !ViewCompat.canScrollVertically(recyclerView, 1)) {
                    //到达最底，加载更多
                    if(mDataLoader != null) {
                        mDataLoader.onLoadMore();
                    }
                }
            }
        });
    }

    public void setRefreshing() {
        // Posting defers the change to the view's message queue, so callers on any thread or
        // during setup do not touch the layout directly.
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    /**
     * The indicator and the loader request run in the same posted task. This path starts a refresh
     * from code, while the OnRefreshListener in setupViews handles the pull gesture.
     */
    public void refresh() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
                if(mDataLoader != null) {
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

}
