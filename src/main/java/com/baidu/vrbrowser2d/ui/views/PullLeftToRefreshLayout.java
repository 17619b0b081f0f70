/*
 * Steals a leftward drag from its first child once that child can no longer scroll right, then
 * moves the child by translationX. The drag goes through onInterceptTouchEvent (deciding) and then
 * onTouchEvent (following and releasing). pulling and downX carry the gesture between them. The
 * scroll listener hears when the layout takes and releases the touches, and the refresh listener
 * fires on release if the pull was long enough.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a horizontal list. Once the list can't scroll further right, pulling it left moves it
 * aside by half the finger's travel; letting go springs it back, and a pull of at least the
 * pull width asks for a refresh.
 */
public class PullLeftToRefreshLayout extends FrameLayout {
    private static final float PULL_WIDTH_DP = 70;
    private static final long ANIMATION_DURATION = 250;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnScrollListener {
        /**
         * True while the layout takes the touches for a pull, false once it lets them go.
         */
        void onScrollChange(boolean canScroll);

        void onScrollEnd();
    }

    private final float pullWidth;
    private final int touchSlop;
    private boolean enabled = true;
    private boolean pulling = false;
    private float downX;
    private float pullDistance;
    private OnRefreshListener refreshListener;
    private OnScrollListener scrollListener;

    public PullLeftToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullLeftToRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The threshold in pixels: at density 2, 70 dp is 140 px.
        pullWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PULL_WIDTH_DP,
                context.getResources().getDisplayMetrics());
        // Drags shorter than the system touch slop are left to the child, so taps and small
        // jitters are not taken as pulls.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setEnable(Boolean enable) {
        enabled = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    private View getContent() {
        // Only the first child is moved and tested for scrolling; any other children are ignored.
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View content = getContent();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start point for every gesture. Clearing pulling here drops any state left
                // over from an earlier gesture.
                downX = ev.getX();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // downX - x > touchSlop means the finger moved left by more than the slop.
                // canScrollHorizontally(content, 1) is false once the child is at its right end.
                if (enabled && content != null && downX - ev.getX() > touchSlop
                        && !ViewCompat.canScrollHorizontally(content, 1)) {
                    pulling = true;
                    if (scrollListener != null) {
                        scrollListener.onScrollChange(true);
                    }
                    // Returning true takes this and the following events away from the child; the
                    // child receives a cancel and the rest of the gesture goes to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View content = getContent();
        // When no pull is running, touches reaching this layout get the normal FrameLayout
        // handling.
        if (!pulling || content == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The finger's leftward travel, clamped to 0..2*pullWidth and then halved for the
                // translation. With pullWidth 140 px, 200 px of travel moves the child 100 px.
                // Travel beyond 280 px still moves it only 140 px.
                pullDistance = Math.max(0, Math.min(pullWidth * 2, downX - event.getX()));
                content.setTranslationX(-pullDistance / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel springs back the same way as a release, so the child is never left
                // displaced.
                springBack(content);
                pulling = false;
                if (scrollListener != null) {
                    scrollListener.onScrollChange(false);
                    scrollListener.onScrollEnd();
                }
                // Uses the distance from the last move: in the example above 200 >= 140 triggers a
                // refresh, while 100 px of travel does not.
                if (pullDistance >= pullWidth && refreshListener != null) {
                    refreshListener.onRefresh();
                }
                // Reset so the next gesture does not inherit this distance.
                pullDistance = 0;
                break;
            default:
                break;
        }
        return true;
    }

    private void springBack(final View content) {
        // Animates from the current offset back to 0 over 250 ms. Each frame sets the translation,
        // so the child slides back instead of jumping.
        ValueAnimator animator = ValueAnimator.ofFloat(content.getTranslationX(), 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                content.setTranslationX((float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
