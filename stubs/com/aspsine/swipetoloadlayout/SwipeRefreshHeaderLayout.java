// Stand-in for the SwipeToLoadLayout library (not served): base of a refresh header that follows the pull distance.
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshHeaderLayout extends FrameLayout {

    public SwipeRefreshHeaderLayout(Context context) {
        super(context);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeRefreshHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The header is shown y pixels deep. isComplete is true while it goes away after a finished
     * refresh; automatic is true when code, not a finger, moves it.
     */
    public void onMove(int y, boolean isComplete, boolean automatic) {
    }

    /** The header is hidden again. */
    public void onReset() {
    }
}
