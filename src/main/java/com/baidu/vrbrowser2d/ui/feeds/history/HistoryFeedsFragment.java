/*
 * Hosts the history feed list: a RecyclerView with a HistoryFeedsAdapter inside a
 * SwipeToLoadLayout, whose pull-to-refresh and load-more gestures call the presenter's
 * loadFirstPage and loadNextPage. Scroll state changes and row attach or detach events are
 * forwarded to the presenter. The presenter in turn drives this view through the FeedsView methods
 * to replace, append or remove rows and to toggle the swipe states. The presenter must be set
 * through setPresenter before the view is created, or the first page is not requested when the
 * view appears.
 */
package com.baidu.vrbrowser2d.ui.feeds.history;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.aspsine.swipetoloadlayout.OnLoadMoreListener;
import com.aspsine.swipetoloadlayout.OnRefreshListener;
import com.aspsine.swipetoloadlayout.SwipeToLoadLayout;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.feeds.presenter.FeedPresenter;
import com.baidu.vrbrowser2d.ui.feeds.view.viewholder.FeedViewHolder;
import com.baidu.vrbrowser2d.ui.views.DividerItemDecoration;
import com.baidu.vrbrowser2d.ui.views.SwipeLayout;
import com.baidu.vrbrowser2d.ui.views.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史订阅fragment,对应新闻列表显示和操作界面
 */
public class HistoryFeedsFragment extends Fragment implements RecyclerView.OnChildAttachStateChangeListener, HistoryFeedsContract.FeedsView {

    private RecyclerView recyclerView;
    /**
     * Declared as the library layout, but isFirst and setFirst cast it to SwipeLayout, so the
     * inflated layout must be that subclass.
     */
    private SwipeToLoadLayout swipeLayout;
    private boolean isScrolling;
    /**
     * Created with the fragment rather than with the view, so it and its rows outlive a destroyed
     * and re-created view.
     */
    private final HistoryFeedsAdapter adapter = new HistoryFeedsAdapter(null);
    private int dividerRes = R.drawable.divider_history_feed;
    private HistoryFeedsContract.Presenter presenter;
    /**
     * offlineView and networkFailView are inflated on first use and then reused.
     */
    private View offlineView;
    private View networkFailView;

    public static HistoryFeedsFragment newInstance() {
        HistoryFeedsFragment feedsFragment = new HistoryFeedsFragment();
        return feedsFragment;
    }

    @Override
    public void setPresenter(Object presenter) {
        // Throws ClassCastException if the object is not a HistoryFeedsContract.Presenter.
        this.presenter = (HistoryFeedsContract.Presenter) presenter;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            view = inflater.inflate(R.layout.feed_history_fragment, container, false);
        } catch (InflateException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If inflation failed, the fragment has no view: none of the wiring below runs and
        // presenter.onViewCreated is not called.
        if (view != null) {

            recyclerView = (RecyclerView) view.findViewById(R.id.swipe_target);
            if (dividerRes != 0) {
                recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL, dividerRes, new DividerItemDecoration.DrawDividerDelegate() {
                    @Override
                    public boolean shouldDrawDivider(View view, RecyclerView parent) {
                        // Only adapter position 0 gets no divider; a view being removed reports -1
                        // and still gets one.
                        int pos = parent.getChildAdapterPosition(view);
                        return pos != 0;
                    }
                }));
            }
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
            recyclerView.setAdapter(adapter);
            recyclerView.addOnChildAttachStateChangeListener(this);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // A drag followed by a fling goes DRAGGING, SETTLING, IDLE and reports one
                    // start and one idle. A scroll started in code goes straight to SETTLING and
                    // still reports a start.
                    switch (newState) {
                        case RecyclerView.SCROLL_STATE_DRAGGING:
                            isScrolling = true;
                            if (presenter != null) {
                                presenter.onScrollStarted();
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_IDLE:
                            isScrolling = false;
                            if (presenter != null) {
                                presenter.onScrollIdle();
                            }
                            break;
                        case RecyclerView.SCROLL_STATE_SETTLING:
                            if (!isScrolling) {
                                isScrolling = true;
                                if (presenter != null) {
                                    presenter.onScrollStarted();
                                }
                            }
                            break;
                    }
                }
            });
            swipeLayout = (SwipeToLoadLayout) view.findViewById(R.id.swipeToLoadLayout);
            swipeLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if (presenter != null) {
                        presenter.loadFirstPage();
                    }
                }
            });
            swipeLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    if (presenter != null) {
                        presenter.loadNextPage();
                    }
                }
            });
            // Both calls are posted to the layout, so they take effect only after this method and
            // the presenter's onViewCreated call have returned.
            setRefreshEnabled(false);
            setLoadMoreEnabled(true);
            if (presenter != null) {
                presenter.onViewCreated();
            }
        }
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setData(List<FeedPresenter> presenters) {
        adapter.setData(presenters);
    }

    @Override
    public void prependData(List<FeedPresenter> presenters) {
        adapter.prependData(presenters);
    }

    @Override
    public void appendData(List<FeedPresenter> presenters) {
        adapter.appendData(presenters);
    }

    /**
     * 直接通过adapter更新第position条新闻数据.
     *
     * @param position 位置
     * @param presenter 新数据
     */
    @Override
    public void updateFeed(int position, FeedPresenter presenter) {
        // Calls the base adapter's two-argument setData, not the whole-list setData of
        // HistoryFeedsAdapter.
        adapter.setData(position, presenter);
    }

    @Override
    public void removePresenter(FeedPresenter presenter) {
        // The presenter's view must be a FeedViewHolder in this list. Its adapter position minus
        // the headers gives the data index; for example, position 4 with one header removes data
        // row 3.
        FeedViewHolder viewHolder = (FeedViewHolder) presenter.getView();
        int position = recyclerView.getChildAdapterPosition(viewHolder.getItemView());
        removeFeed(position - adapter.getHeaderLayoutCount());
    }

    @Override
    public void removeFeed(int position) {
        // Negative or too-large indexes are ignored, so a row whose view reports no position is
        // left in place.
        if (position >= 0 && position < adapter.getData().size()) {
            adapter.remove(position);
        }
    }

    @Override
    public void clearFeeds() {
        // Replaces the data with a new empty list instead of emptying the current one.
        adapter.setNewData(new ArrayList<FeedPresenter>());
    }

    @Override
    public int getItemCount() {
        // Counts data rows only; header rows are not included.
        return adapter.getData().size();
    }

    @Override
    public int findFirstVisiblePosition() {
        // The cast relies on the layout manager set in onCreateView being a LinearLayoutManager.
        // The result is an adapter position that counts headers.
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        return llm.findFirstVisibleItemPosition();
    }

    @Override
    public List<FeedPresenter> getVisibleFeeds() {
        List<FeedPresenter> feedPresenters = new ArrayList<>();
        LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int firstPosition = llm.findFirstVisibleItemPosition();
        int lastPosition = llm.findLastVisibleItemPosition();
        // When nothing is visible both ends are -1, the single lookup finds no holder and the list
        // stays empty. Rows whose holder is not a FeedViewHolder are skipped.
        for (int i = firstPosition; i <= lastPosition; i++) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder instanceof FeedViewHolder) {
                feedPresenters.add(((FeedViewHolder) viewHolder).getPresenter());
            }
        }
        return feedPresenters;
    }

    @Override
    public boolean isAtTop() {
        boolean atTop = false;
        // Without a header this always returns false; with one, it returns true only when adapter
        // position 0 is the first visible row.
        if (adapter.getHeaderLayoutCount() > 0) {
            LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
            int firstPosition = llm.findFirstVisibleItemPosition();
            if(firstPosition == 0) {
                atTop = true;
            }
        }
        return atTop;
    }

    @Override
    public int getPositionOf(FeedPresenter presenter) {
        int position = ((FeedViewHolder) presenter.getView()).getAdapterPosition();
        // Adapter position 3 with one header gives 2; a row with no adapter position stays -1.
        return -1 == position ? -1 : position - adapter.getHeaderLayoutCount();
    }

    @Override
    public void showRefreshing() {
        // State changes are posted to the layout's queue and run on the main thread in the order
        // they were posted.
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(true);
            }
        });
    }

    @Override
    public void hideRefreshing() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void showLoadingMore() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadingMore(true);
            }
        });
    }

    @Override
    public void hideLoadingMore() {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadingMore(false);
            }
        });
    }

    /**
     * This getter and the ones below read the state at once, so a show, hide or enable call still
     * waiting in the queue is not reflected yet.
     */
    @Override
    public boolean isRefreshing() {
        return swipeLayout.isRefreshing();
    }

    @Override
    public boolean isLoadingMore() {
        return swipeLayout.isLoadingMore();
    }

    @Override
    public boolean isRefreshEnabled() {
        return swipeLayout.isRefreshEnabled();
    }

    @Override
    public boolean isLoadMoreEnabled() {
        return swipeLayout.isLoadMoreEnabled();
    }

    @Override
    public void setRefreshEnabled(final boolean enabled) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshEnabled(enabled);
            }
        });
    }

    @Override
    public void setLoadMoreEnabled(final boolean enabled) {
        swipeLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setLoadMoreEnabled(enabled);
            }
        });
    }

    @Override
    public boolean isScrollingNow() {
        return isScrolling;
    }

    /**
     * 显示toast
     */
    @Override
    public void showToast(int errorTipRes, boolean showForLong) {
        // Returns quietly when detached, because getString would throw on a fragment that is not
        // added.
        if (!isAdded()) {
            return;
        }

        int duration = showForLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        Context context = getActivity();
        if (null != context) {
            String showText = getString(errorTipRes);
            Toast.makeText(context, showText, duration).show();
        }
    }

    @Override
    public boolean isFirst() {
        return ((SwipeLayout) swipeLayout).isFirst();
    }

    @Override
    public void setFirst(boolean isFirst) {
        ((SwipeLayout) swipeLayout).setFirst(isFirst);
    }

    @Override
    public void onChildViewAttachedToWindow(View view) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if (viewHolder instanceof FeedViewHolder && presenter != null) {
            // Only rows held by a FeedViewHolder are reported, and only once a presenter is set.
            presenter.onFeedAttached(((FeedViewHolder) viewHolder).getPresenter(), viewHolder.getAdapterPosition());
        }
    }

    @Override
    public void onChildViewDetachedFromWindow(View view) {
        RecyclerView.ViewHolder viewHolder = recyclerView.findContainingViewHolder(view);
        if (viewHolder instanceof FeedViewHolder && presenter != null) {
            presenter.onFeedDetached(((FeedViewHolder) viewHolder).getPresenter());
        }
    }

    @Override
    public void showNetworkFail() {
        try {
            if (networkFailView == null) {
                FragmentActivity activity = getActivity();
                if (activity != null && activity.getLayoutInflater() != null) {
                    // The activity's content container only supplies layout parameters; with
                    // attachToRoot false the view is not added to it.
                    networkFailView = activity.getLayoutInflater().inflate(R.layout.topic_film_network_fail, (ViewGroup) activity.findViewById(R.id.fl_content), false);
                }
            }
            // The view becomes the adapter's empty view and the whole list is redrawn; any
            // exception from inflation or setup is printed and ignored.
            adapter.setEmptyView(networkFailView);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showOffline() {
        // Uses the same cached inflation as showNetworkFail but catches no exceptions. With no
        // activity and no cached view, a null empty view is set.
        if (offlineView == null && getActivity() != null) {
            offlineView = getActivity().getLayoutInflater().inflate(R.layout.resource_offline_activity, (ViewGroup) getActivity().findViewById(R.id.fl_content), false);
        }
        adapter.setEmptyView(offlineView);
        adapter.notifyDataSetChanged();
    }
}
