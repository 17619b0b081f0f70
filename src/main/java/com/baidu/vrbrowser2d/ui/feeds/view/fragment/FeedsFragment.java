/*
 * Shows a vertical list of feed presenters in a RecyclerView inside a SwipeToLoadLayout, and acts
 * as the view side of FeedsPresenter. Gestures are forwarded to the presenter: pull to refresh,
 * load more, scroll state changes and feed rows attaching or detaching. The presenter calls back
 * through the FeedsView methods to change the adapter data, drive the refresh indicators and show
 * messages. Padding and the divider drawable are stored in fields and applied only when
 * onCreateView builds the view, so they must be set before that. Adapter positions count header
 * rows, so data indexes are found by subtracting the adapter's header count.
 */
package com.baidu.vrbrowser2d.ui.feeds.view.fragment;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser.common.bean.feed.BaseFeedBean;
import com.baidu.vrbrowser.common.bean.feed.FeedType;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.BaseFeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedsPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsAdapter;
import com.baidu.vrbrowser2d.ui.feeds.view.FeedsView;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.BaseFeedViewHolder;
import com.baidu.vrbrowser2d.ui.views.DividerItemDecoration;
import com.baidu.vrbrowser2d.ui.views.SwipeLayout;
import com.baidu.vrbrowser2d.ui.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class FeedsFragment extends Fragment implements FeedsView,
        RecyclerView.OnChildAttachStateChangeListener {

    /**
     * Milliseconds the top refresh banner stays up after the latest feedRefreshMessage call before
     * the hide runnable runs.
     */
    private static final int TOP_REFRESH_DURATION = 2000;
    /**
     * These four values are applied to the RecyclerView in onCreateView and stay zero unless
     * setFeedsPadding is called; a later call does not reach a view that already exists.
     */
    private int mFeedsPaddingLeft;
    private int mFeedsPaddingTop;
    private int mFeedsPaddingRight;
    private int mFeedsPaddingBottom;
    private CoordinatorLayout mCoordinatorLayout;
    private RecyclerView mRecyclerView;
    private FeedsAdapter mFeedsAdapter;
    /**
     * Kept in step with the adapter by every add and remove method below, so getHeaderView and
     * getHeaderViewsCount can answer by index.
     */
    private List<View> mHeaderViews;
    private List<View> mFooterViews;
    private SwipeToLoadLayout mSwipeToLoadLayout;
    private FeedsPresenter mPresenter;
    /**
     * True from a drag or settle until the next idle state; it is read by isScrolling and stops
     * onScrollStart from being reported twice.
     */
    private boolean mScrolling;
    /**
     * Holds the empty view while empty-view support is disabled; enabling hands it to the adapter
     * and sets this field to null.
     */
    private View mEmptyView;
    private boolean mEmptyViewEnabled;
    /**
     * Drawable id for the list divider; zero means onCreateView adds no item decoration.
     */
    private int mItemDecorationResId;
    /**
     * True from onCreate until onDestroy, as reported by isCreated.
     */
    private boolean mCreated;
    private OnCreateListener mOnCreateListener;
    private OnActivityCreatedListener mOnActivityCreatedListener;
    private OnScrollToTopListener mOnScrollToTopListener;
    private Handler mHandler;
    /**
     * Built lazily by feedRefreshMessage and cleared in onDestroyView, so each new view gets a
     * runnable bound to its own banner container.
     */
    private Runnable mHideTopRunnable;

    /**
     * The adapter exists from construction, with null data, so headers, footers and an empty view
     * can be added before any view is created.
     */
    public FeedsFragment() {
        super();
        mHeaderViews = new ArrayList<View>();
        mFooterViews = new ArrayList<View>();
        mFeedsAdapter = new FeedsAdapter(null);
        mItemDecorationResId = R.drawable.divider_feed;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is built here from the fragment arguments, before onCreateView, which
        // wires listeners that call it.
        mPresenter = new FeedsPresenter(this, this.getArguments());
        mCreated = true;
        // mCreated is already set, so isCreated returns true inside this callback.
        if (mOnCreateListener != null) {
            mOnCreateListener.onCreate(this);
        }
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater,
                                       @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feeds, container, false);
        mHandler = new Handler();
        mCoordinatorLayout = (CoordinatorLayout) view.findViewById(R.id.coordinatorLayout);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
        if (0 != mItemDecorationResId) {
            mRecyclerView.addItemDecoration(new DividerItemDecoration(
                    getActivity(), DividerItemDecoration.VERTICAL,
                    mItemDecorationResId,
                    new DividerItemDecoration.DrawDividerDelegate() {
                        @Override
                        public boolean shouldDrawDivider(View child, RecyclerView parent) {
                            boolean ret = true;
                            int pos = parent.getChildAdapterPosition(child)
                                    - mFeedsAdapter.getHeaderLayoutCount();
                            // The divider is hidden only between two consecutive NORMAL feeds.
                            // The first feed, header, footer and NO_POSITION rows keep the default
                            // divider. pos is the data index, with the header count subtracted.
                            if (pos > 0 && pos < mFeedsAdapter.getData().size()) {
                                BaseFeedBean lastFeed =
                                        mFeedsAdapter.getData().get(pos - 1)
                                                .getFeed();
                                BaseFeedBean curFeed =
                                        mFeedsAdapter.getData().get(pos)
                                                .getFeed();
                                // Worked example: with one header, the child at adapter position 3
                                // gives pos 2, so data items 1 and 2 are compared; if both are
                                // NORMAL, no divider is drawn.
                                if (FeedType.NORMAL == lastFeed.geteType() &&
                                        FeedType.NORMAL == curFeed.geteType()) {
                                    ret = false;
                                } else {
                                    ret = true;
                                }
                            }
                            return ret;
                        }
                    }));
        }
        // Applies whatever setFeedsPadding stored before the view was built.
        mRecyclerView.setPadding(mFeedsPaddingLeft, mFeedsPaddingTop, mFeedsPaddingRight,
                mFeedsPaddingBottom);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(
                getActivity(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(mFeedsAdapter);
        // The fragment itself reports rows attaching and detaching to the presenter, through the
        // callbacks at the end of this class.
        mRecyclerView.addOnChildAttachStateChangeListener(this);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // Clearing the flag on idle lets the next drag or settle report
                        // onScrollStart again.
                        mScrolling = false;
                        mPresenter.onScrollEnd();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        mScrolling = true;
                        mPresenter.onScrollStart();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        // settling without a preceding drag still counts as a scroll start
                        if (!mScrolling) {
                            mScrolling = true;
                            mPresenter.onScrollStart();
                        }
                        break;
                }
            }
        });
        mSwipeToLoadLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
        mSwipeToLoadLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh and load more each delegate to the presenter with true, passed
                // on as is; the indicators are stopped later through endHeaderRefreshing and
                // endFooterRefreshing.
                mPresenter.loadNewFeeds(true);
            }
        });
        mSwipeToLoadLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                mPresenter.loadMoreFeeds(true);
            }
        });
        // A default empty view is made only if none was set beforehand; getEmptyView checks the
        // adapter or the parked field, depending on the mode.
        if (null == getEmptyView()) {
            setDefaultEmptyView((ViewGroup) view);
        }
        // The presenter is told last, once the adapter, listeners and empty view are all in place.
        mPresenter.onCreateView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (null != mOnActivityCreatedListener) {
            mOnActivityCreatedListener.onActivityCreated(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels a pending banner hide and drops the runnable, because it holds the container of
        // the view being destroyed.
        mHandler.removeCallbacks(mHideTopRunnable);
        mHideTopRunnable = null;
        mPresenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCreated = false;
    }

    @Override
    public void replaceFeeds(List<BaseFeedPresenter> presenters) {
        mFeedsAdapter.replaceData(presenters);
    }

    @Override
    public void prependFeeds(List<BaseFeedPresenter> presenters) {
        mFeedsAdapter.prependData(presenters);
    }

    @Override
    public void appendFeeds(List<BaseFeedPresenter> presenters) {
        mFeedsAdapter.appendData(presenters);
    }

    @Override
    public void insertFeed(int position, BaseFeedPresenter presenter) {
        mFeedsAdapter.add(position, presenter);
    }

    @Override
    public void removeFeed(BaseFeedPresenter presenter) {
        // Converts the holder's adapter position to a data index. If the row is not laid out,
        // getChildAdapterPosition gives NO_POSITION (-1), and with one header the index becomes
        // -2, which the int overload ignores.
        BaseFeedViewHolder viewHolder = (BaseFeedViewHolder) presenter.getView();
        int position = mRecyclerView.getChildAdapterPosition(viewHolder.getConvertView());
        removeFeed(position - mFeedsAdapter.getHeaderLayoutCount());
    }

    @Override
    public void removeFeed(int position) {
        // Out-of-range indexes, including negatives from header rows or unplaced rows, are ignored
        // without error.
        if (position >= 0 && position < mFeedsAdapter.getData().size()) {
            mFeedsAdapter.remove(position);
        }
    }

    @Override
    public void removeAllFeeds() {
        mFeedsAdapter.setNewData(new ArrayList<BaseFeedPresenter>());
    }

    @Override
    public int getFeedsCount() {
        return mFeedsAdapter.getData().size();
    }

    @Override
    public int getFirstVisiblePosition() {
        // This is an adapter position, so header rows are counted, unlike getFeedPosition.
        LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public List<BaseFeedPresenter> getVisibleFeeds() {
        List<BaseFeedPresenter> feedPresenters =
                new ArrayList<BaseFeedPresenter>();
        LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
        int firstPosition = llm.findFirstVisibleItemPosition();
        int lastPosition = llm.findLastVisibleItemPosition();
        // The range covers header and footer rows too; holders that are missing or are not feed
        // holders are skipped.
        for (int i = firstPosition; i <= lastPosition; ++i) {
            RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
            if (null != viewHolder && viewHolder instanceof BaseFeedViewHolder) {
                feedPresenters.add(((BaseFeedViewHolder) viewHolder).getPresenter());
            }
        }
        return feedPresenters;
    }

    @Override
    public boolean isHeaderVisible() {
        boolean headerVisible = false;
        if (mFeedsAdapter.getHeaderLayoutCount() > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstPosition = llm.findFirstVisibleItemPosition();
            // Position 0 is the first header row, so the header counts as visible only when that
            // row is the first visible item.
            if (firstPosition == 0) {
                headerVisible = true;
            }
        }
        return headerVisible;
    }


    @Override
    public int getFeedPosition(BaseFeedPresenter presenter) {
        int position = ((BaseFeedViewHolder) presenter.getView()).getAdapterPosition();
        // NO_POSITION (-1) passes through unchanged; otherwise headers are subtracted, e.g.
        // adapter position 4 with 2 headers gives data index 2.
        return -1 == position ? -1 : position - mFeedsAdapter.getHeaderLayoutCount();
    }

    @Override
    public void startHeaderRefreshing() {
        // View.post queues the change on the UI thread behind work already queued, so these calls
        // may come from any thread.
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void endHeaderRefreshing() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void startFooterRefreshing() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setLoadingMore(true);
            }
        });
    }

    @Override
    public void endFooterRefreshing() {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setLoadingMore(false);
            }
        });
    }

    @Override
    public boolean isHeaderRefreshEnable() {
        // These getters read the current state directly, so they do not yet reflect a start, end
        // or enable call whose posted runnable is still queued.
        return mSwipeToLoadLayout.isRefreshEnabled();
    }

    @Override
    public boolean isFooterRefreshEnable() {
        return mSwipeToLoadLayout.isLoadMoreEnabled();
    }

    @Override
    public boolean isHeaderRefreshing() {
        return mSwipeToLoadLayout.isRefreshing();
    }

    @Override
    public boolean isFooterRefreshing() {
        return mSwipeToLoadLayout.isLoadingMore();
    }

    @Override
    public void setHeaderRefreshEnabled(final boolean enabled) {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setRefreshEnabled(enabled);
            }
        });
    }

    @Override
    public void setFooterRefreshEnabled(final boolean enabled) {
        mSwipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                mSwipeToLoadLayout.setLoadMoreEnabled(enabled);
            }
        });
    }

    @Override
    public void setEmptyViewEnabled(boolean enabled) {
        // Toggling moves the empty view between the adapter and mEmptyView, e.g. disabling parks
        // the adapter's view X here and enabling later gives X back.
        mEmptyViewEnabled = enabled;
        if (enabled) {
            if (null != mEmptyView) {
                mFeedsAdapter.setEmptyView(mEmptyView);
                mEmptyView = null;
            }
        } else if (null != mFeedsAdapter.getEmptyView()) {
            mEmptyView = mFeedsAdapter.getEmptyView();
            mFeedsAdapter.setEmptyView(null);
        }
    }

    @Override
    public boolean isScrolling() {
        return mScrolling;
    }

    @Override
    public void scrollToTop(boolean smooth) {
        if (smooth) {
            LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
            int firstPosition = llm.findFirstVisibleItemPosition();
            // Far down the list, the code first jumps to position 10, so the smooth scroll travels
            // at most about 10 rows. The layout for the jump has not run yet, so lastPosition and
            // the holders found still describe the old screen. Feeds from max(first, 12) to the
            // old last visible row are reported detached, e.g. first 30 and last 35 detach 30 to
            // 35.
            if (firstPosition > 10) {
                mRecyclerView.scrollToPosition(10);
                int lastPosition = llm.findLastVisibleItemPosition();
                for (int i = firstPosition > 12 ? firstPosition : 12; i <= lastPosition; ++i) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    if (null != viewHolder && (viewHolder instanceof BaseFeedViewHolder)) {
                        mPresenter.onFeedDetach(((BaseFeedViewHolder) viewHolder).getPresenter());
                    }
                }
            }
            mRecyclerView.smoothScrollToPosition(0);
        } else {
            mRecyclerView.scrollToPosition(0);
        }
        // The listener runs once the scroll has been started, not when it finishes.
        if (null != mOnScrollToTopListener) {
            mOnScrollToTopListener.onScrollToTop();
        }
    }

    @Override
    public void scrollToPresenter(BaseFeedPresenter presenter) {
        Rect feedRect = new Rect();
        Point feedOffset = new Point();
        BaseFeedViewHolder viewHolder = (BaseFeedViewHolder) presenter.getView();
        // feedRect is the visible part of the row in screen coordinates, and feedOffset is the
        // screen position of the row's own origin.
        viewHolder.getConvertView().getGlobalVisibleRect(feedRect, feedOffset);
        Rect fragmentRect = new Rect();
        getView().getGlobalVisibleRect(fragmentRect);
        // If the row's top is below the fragment's top, the list scrolls down by the gap, so the
        // row starts at the fragment's top.
        if (feedRect.top > fragmentRect.top) {
            mRecyclerView.scrollBy(0, feedRect.top - fragmentRect.top);
        } else {
            // Otherwise the row's top is clipped, and offset minus visible top is negative, e.g.
            // 80 px hidden gives scrollBy(0, -80) to reveal it.
            mRecyclerView.scrollBy(0, feedOffset.y - feedRect.top);
        }
    }

    @Override
    public void toastMessage(int stringId, boolean longPeriod) {
        // getActivity and getString need an attached fragment, so the toast is dropped while the
        // fragment is detached.
        if (isAdded()) {
            int duration = longPeriod ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast.makeText(getActivity(), getString(stringId), duration).show();
        }
    }

    @Override
    public void feedRefreshMessage(int stringId, final int refreshCount) {
        // getView is null before onCreateView and after the view is destroyed; the message is then
        // dropped.
        View fragmentView = getView();
        if (null != fragmentView) {
            final View vContainer = fragmentView.findViewById(R.id.feed_top_msg_container);
            // The hide runnable is built once per view and keeps the container found on the first
            // call for that view. On later calls the pending hide is cancelled, so the banner stays TOP_REFRESH_DURATION
            // (2000 ms) after the latest message.
            if (null == mHideTopRunnable) {
                mHideTopRunnable = new Runnable() {
                    @Override
                    public void run() {
                        Animation animation = AnimationUtils.loadAnimation(getContext(),
                                R.anim.move_out);
                        vContainer.startAnimation(animation);
                        vContainer.setVisibility(View.INVISIBLE);
                    }
                };
            } else {
                mHandler.removeCallbacks(mHideTopRunnable);
            }
            vContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.move_in);
            vContainer.startAnimation(animation);
            // refreshCount is the format argument for the string resource.
            String strMessage = getString(stringId, refreshCount);
            TextView textView = (TextView) fragmentView.findViewById(R.id.feed_top_msg_text);
            textView.setText(strMessage);
            mHandler.postDelayed(mHideTopRunnable, TOP_REFRESH_DURATION);
        }
    }

    @Override
    public boolean isFirstLoad() {
        // The swipe layout from fragment_feeds is cast to SwipeLayout, whose first-load flag these
        // two methods read and write.
        return ((SwipeLayout) mSwipeToLoadLayout).isFirst();
    }

    @Override
    public void setFirst(boolean isFirst) {
        ((SwipeLayout) mSwipeToLoadLayout).setFirst(isFirst);
    }

    /**
     * Null until onCreate has run.
     */
    public FeedsPresenter getPresenter() {
        return mPresenter;
    }

    public boolean isCreated() {
        return mCreated;
    }

    public void setOnCreateListener(OnCreateListener l) {
        mOnCreateListener = l;
    }

    public void setOnActivityCreatedListener(OnActivityCreatedListener l) {
        mOnActivityCreatedListener = l;
    }

    /**
     * Must be called before onCreateView; pass 0 for no divider. A later call does not change a
     * RecyclerView that already exists.
     */
    public void setFeedsItemDecoration(int resId) {
        mItemDecorationResId = resId;
    }

    public void setFeedsPadding(int left, int top, int right, int bottom) {
        mFeedsPaddingLeft = left;
        mFeedsPaddingTop = top;
        mFeedsPaddingRight = right;
        mFeedsPaddingBottom = bottom;
    }

    /**
     * Depending on the mode, the view either goes straight into the adapter or waits in mEmptyView
     * until setEmptyViewEnabled(true).
     */
    public void setEmptyView(View emptyView) {
        if (mEmptyViewEnabled) {
            mFeedsAdapter.setEmptyView(emptyView);
        } else {
            mEmptyView = emptyView;
        }
    }

    /**
     * Returns whichever side currently holds the empty view, matching where setEmptyView would put
     * it.
     */
    public View getEmptyView() {
        return mEmptyViewEnabled ? mFeedsAdapter.getEmptyView() : mEmptyView;
    }

    public void addHeaderView(View header) {
        mHeaderViews.add(header);
        mFeedsAdapter.addHeaderView(header);
    }

    /**
     * ArrayList.add throws IndexOutOfBoundsException for an index beyond the size, before the
     * adapter is touched.
     */
    public void addHeaderView(View header, int index) {
        mHeaderViews.add(index, header);
        mFeedsAdapter.addHeaderView(header, index);
    }

    public void addFooterView(View footer) {
        mFooterViews.add(footer);
        mFeedsAdapter.addFooterView(footer);
    }

    public void addFooterView(View footer, int index) {
        mFooterViews.add(index, footer);
        mFeedsAdapter.addFooterView(footer, index);
    }

    /**
     * The list removes the first element equal to header; a view not in the list leaves it
     * unchanged.
     */
    public void removeHeaderView(View header) {
        mHeaderViews.remove(header);
        mFeedsAdapter.removeHeaderView(header);
    }

    public void removeFooterView(View footer) {
        mFooterViews.remove(footer);
        mFeedsAdapter.removeFooterView(footer);
    }

    public void removeAllHeaderView() {
        mHeaderViews.clear();
        mFeedsAdapter.removeAllHeaderView();
    }

    public void removeAllFooterView() {
        mFooterViews.clear();
        mFeedsAdapter.removeAllFooterView();
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the mirror list.
     */
    public View getHeaderView(int index) {
        return mHeaderViews.get(index);
    }

    public View getFooterView(int index) {
        return mFooterViews.get(index);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    public void setOnScrollToTopListener(OnScrollToTopListener l) {
        mOnScrollToTopListener = l;
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        // Only feed rows are reported; header, footer and empty rows are skipped. The position
        // passed counts header rows, unlike getFeedPosition.
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(view);
        if (viewHolder != null && viewHolder instanceof BaseFeedViewHolder) {
            mPresenter.onFeedAttach(((BaseFeedViewHolder) viewHolder).getPresenter(),
                    viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder viewHolder = mRecyclerView.findContainingViewHolder(view);
        if (viewHolder != null && viewHolder instanceof BaseFeedViewHolder) {
            // Detach is also reported by scrollToTop for rows skipped by its jump, so the
            // presenter may see a feed detached more than once.
            mPresenter.onFeedDetach(((BaseFeedViewHolder) viewHolder).getPresenter());
        }
    }

    /**
     * Inflated with root only for layout parameters, not attached, then routed through
     * setEmptyView so the current mode is respected.
     */
    private void setDefaultEmptyView(ViewGroup root) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View emptyView = layoutInflater.inflate(R.layout.view_no_network, root, false);
        setEmptyView(emptyView);
    }

    /**
     * Notified at the end of onCreate, once the presenter exists.
     */
    public interface OnCreateListener {
        void onCreate(FeedsFragment fragment);
    }

    /**
     * Notified after the host activity's onCreate completes, following onCreateView.
     */
    public interface OnActivityCreatedListener {
        void onActivityCreated(FeedsFragment fragment);
    }

    public interface OnScrollToTopListener {
        void onScrollToTop();
    }

}
