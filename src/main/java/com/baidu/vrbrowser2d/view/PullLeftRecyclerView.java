/*
 * RecyclerView that adjusts touch interception while a finger moves. On each move event it lets
 * its direct parent intercept again, while it forbids the grandparent from intercepting.
 */
package com.baidu.vrbrowser2d.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class PullLeftRecyclerView extends RecyclerView {
    public PullLeftRecyclerView(Context context) {
        super(context);
    }

    public PullLeftRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PullLeftRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The list's own scrolling runs first, and its result is returned unchanged.
        Boolean ret = super.onTouchEvent(e);
        switch (e.getAction()) {
            // Down and up events need no change to interception.
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Let the direct parent intercept, but keep the grandparent from stealing the drag
                getParent().requestDisallowInterceptTouchEvent(false);
                getParent().getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
        return ret;
    }
}
