// Stand-in for the SwipeToLoadLayout library (not served): lays out header, target and footer children and turns pulls into refresh and load-more.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class SwipeToLoadLayout extends ViewGroup {

    /** The content moves half as far as the finger. */
    private static final float DRAG_RATIO = 0.5f;
    /** Pull distance that triggers when there is no header or footer view. */
    private static final int DEFAULT_TRIGGER_DP = 64;

    private View headerView;
    private View targetView;
    private View footerView;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    /** How far the target is moved: down (header shown) when positive, up (footer shown) when negative. */
    private int targetOffset;
    private float downY;
    private boolean dragging;
    private final int touchSlop;

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        headerView = findChild("swipe_refresh_header");
        targetView = findChild("swipe_target");
        footerView = findChild("swipe_load_more_footer");
    }

    private View findChild(String idName) {
        int id = getResources().getIdentifier(idName, "id", getContext().getPackageName());
        return id == 0 ? null : findViewById(id);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public boolean isRefreshEnabled() {
        return refreshEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshEnabled = enabled;
    }

    public boolean isLoadMoreEnabled() {
        return loadMoreEnabled;
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /** Shows or hides the refresh header; the listener is only called for a user's pull. */
    public void setRefreshing(boolean refreshing) {
        if (this.refreshing == refreshing) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            // This stub jumps straight to the header's trigger distance. The library scrolls there
            // animated and then calls onRefresh on its listener.
            moveTarget(triggerDistance(headerView), true);
        } else {
            moveTarget(0, true);
            resetHeader();
        }
    }

    /** Shows or hides the load-more footer; the listener is only called for a user's push. */
    public void setLoadingMore(boolean loadingMore) {
        if (this.loadingMore == loadingMore) {
            return;
        }
        this.loadingMore = loadingMore;
        // This stub also moves without animation and never calls the listener. The library calls
        // onLoadMore once it has scrolled to the footer.
        moveTarget(loadingMore ? -triggerDistance(footerView) : 0, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (targetView != null) {
            targetView.measure(
                    MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY));
        }
        if (headerView != null) {
            measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
        }
        if (footerView != null) {
            measureChild(footerView, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + targetOffset;
        int bottom = top;
        if (targetView != null) {
            bottom = top + targetView.getMeasuredHeight();
            targetView.layout(left, top, left + targetView.getMeasuredWidth(), bottom);
        }
        if (headerView != null) {
            headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
        }
        if (footerView != null) {
            footerView.layout(left, bottom, left + footerView.getMeasuredWidth(), bottom + footerView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev.getY());
                if (dragging) {
                    int offset = (int) ((ev.getY() - downY) * DRAG_RATIO);
                    moveTarget(offset > 0 ? (refreshEnabled ? offset : 0) : (loadMoreEnabled ? offset : 0), false);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    finishDrag();
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /** A pull starts when the finger moved past the slop and the target cannot scroll that way any more. */
    private void startDragIfPulled(float y) {
        if (dragging || !isEnabled() || targetView == null || refreshing || loadingMore) {
            return;
        }
        float dy = y - downY;
        if (dy > touchSlop && refreshEnabled && !targetView.canScrollVertically(-1)) {
            dragging = true;
        } else if (dy < -touchSlop && loadMoreEnabled && !targetView.canScrollVertically(1)) {
            dragging = true;
        }
    }

    private void finishDrag() {
        if (targetOffset > 0 && targetOffset >= triggerDistance(headerView)) {
            refreshing = true;
            moveTarget(triggerDistance(headerView), true);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else if (targetOffset < 0 && -targetOffset >= triggerDistance(footerView)) {
            loadingMore = true;
            moveTarget(-triggerDistance(footerView), true);
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            moveTarget(0, true);
            resetHeader();
        }
    }

    private int triggerDistance(View view) {
        if (view != null && view.getMeasuredHeight() > 0) {
            return view.getMeasuredHeight();
        }
        return (int) (DEFAULT_TRIGGER_DP * getResources().getDisplayMetrics().density);
    }

    private void moveTarget(int offset, boolean automatic) {
        targetOffset = offset;
        // Only the header is told of moves in this stub. The library also passes them to its
        // footer.
        if (headerView instanceof SwipeRefreshHeaderLayout && offset >= 0) {
            ((SwipeRefreshHeaderLayout) headerView).onMove(offset, automatic && offset == 0, automatic);
        }
        requestLayout();
    }

    private void resetHeader() {
        if (headerView instanceof SwipeRefreshHeaderLayout) {
            ((SwipeRefreshHeaderLayout) headerView).onReset();
        }
    }
}
