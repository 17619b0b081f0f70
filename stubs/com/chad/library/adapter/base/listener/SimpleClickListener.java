// Stand-in for the BaseRecyclerViewAdapterHelper 1.9 library (not served): item-touch listener that reports taps and long presses on data items.
package com.chad.library.adapter.base.listener;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private GestureDetector gestureDetector;
    private RecyclerView recyclerView;

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector == null || recyclerView != rv) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (isDataItem(child)) {
                        onItemClick(adapter(), child, recyclerView.getChildLayoutPosition(child));
                    }
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent event) {
                    View child = recyclerView.findChildViewUnder(event.getX(), event.getY());
                    if (isDataItem(child)) {
                        onItemLongClick(adapter(), child, recyclerView.getChildLayoutPosition(child));
                    }
                }
            });
        }
        gestureDetector.onTouchEvent(e);
        return false;
    }

    private BaseQuickAdapter adapter() {
        return recyclerView.getAdapter() instanceof BaseQuickAdapter ? (BaseQuickAdapter) recyclerView.getAdapter() : null;
    }

    private boolean isDataItem(View child) {
        if (child == null) {
            return false;
        }
        int type = recyclerView.getChildViewHolder(child).getItemViewType();
        return type != BaseQuickAdapter.HEADER_VIEW && type != BaseQuickAdapter.FOOTER_VIEW
                && type != BaseQuickAdapter.LOADING_VIEW && type != BaseQuickAdapter.EMPTY_VIEW;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    /**
     * Nothing in this stub ever calls this or onItemChildLongClick, whereas the library's listener
     * reports taps and long presses on child views whose ids the adapter registered for clicks.
     */
    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);
}
