/*
 * Wraps a single child and lets the user drag it sideways past its scroll edge, then springs it
 * back. onInterceptTouchEvent claims a horizontal move once it passes 3 pixels and the child can
 * no longer scroll that way, recording the move position and pull direction. onTouchEvent then
 * offsets the child's translationX by a damped amount measured from that position. On release or
 * cancel it runs the matching animator from the current offset back to zero. The child and both
 * animators are set up only in a runnable posted at construction, and a ScrollListener hears state
 * changes and each release.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.baidu.vrbrowser2d.R;

/**
 * 左滑、右滑时带回弹动画的布局
 */
public class PullSpaceAnimLayout extends FrameLayout {
    /**
     * 默认的拉动宽度
     */
    private static final float DEFAULT_PULL_WIDTH = 70;
    /**
     * 拉动的最大距离比拉动宽度多一点
     */
    private static final float PULL_FACTOR = 1.2f;
    /**
     * 动画效果的时间
     */
    private static final long ANIMATION_DURATION = 250 * 2;
    /**
     * 向左拉动的
     */
    private ValueAnimator rightAnimator;
    /**
     * 向右拉动的
     */
    private ValueAnimator leftAnimator;
    /**
     * Pull limits in pixels, read from the pullwidth_left and pullwidth_right attributes or 70 dp
     * converted for the display by default, e.g. 210 px at density 3; they cap the child's offset.
     */
    private float leftPullWidth;
    private float rightPullWidth;
    /**
     * 包含着内容的视图
     */
    private View childView;

    /**
     * touchDownX comes from ACTION_DOWN and only decides interception; lastMoveX is the move
     * position at which the pull was claimed and is the origin for the drag offset; touchCurrentX
     * is the latest move position.
     */
    private float touchDownX, touchCurrentX, lastMoveX;
    /**
     * 滚动状态
     */
    private boolean scrolling = false;
    /**
     * 控制是否允许移动
     */
    private Boolean enabled = true;
    /**
     * Per-direction switches checked together with enabled; leftEnabled governs drags where the
     * finger moves right and the child shifts to positive X.
     */
    private Boolean leftEnabled = true;
    private Boolean rightEnabled = true;
    /**
     * 向左拉
     */
    private boolean pullingLeft = false;
    /**
     * 向右拉
     */
    private boolean pullingRight = false;
    /**
     * Notified by setScrollState only on a real change of state, and by onTouchEvent on each
     * release; may be null.
     */
    ScrollListener scrollListener;
    /**
     * With a factor of 10 the curve is 1 - (1 - t)^20, so small pulls are strongly damped while
     * anything past a few tenths of the limit passes almost unchanged.
     */
    private final DecelerateInterpolator interpolator = new DecelerateInterpolator(10);

    /**
     * 监听视图的滚动状态
     */
    public interface ScrollListener {
        /**
         * Called with true when a pull is claimed and false when it ends or a new touch begins,
         * never twice in a row with the same value.
         */
        void onScrollStateChanged(boolean isScroll);

        /**
         * Called on each ACTION_UP or ACTION_CANCEL that reaches onTouchEvent while enabled and
         * with a child present, whether or not a pull was under way.
         */
        void onRelease();
    }

    /**
     * Every constructor ends here, so attributes are always read; a null attrs set yields the 70
     * dp defaults.
     */
    public PullSpaceAnimLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    public PullSpaceAnimLayout(Context context) {
        this(context, null, 0);
    }


    public PullSpaceAnimLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray ac = context.obtainStyledAttributes(attrs, R.styleable.PullSpaceAnimLayout);
        leftPullWidth = ac.getDimension(R.styleable.PullSpaceAnimLayout_pullwidth_left, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PULL_WIDTH,
                context.getResources().getDisplayMetrics()));
        rightPullWidth = ac.getDimension(R.styleable.PullSpaceAnimLayout_pullwidth_right, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_PULL_WIDTH,
                context.getResources().getDisplayMetrics()));
        ac.recycle();
        // Deferred because children are added to the layout after its constructor runs; until the
        // runnable runs, childView and both animators are null and touches move nothing.
        post(new Runnable() {
            @Override
            public void run() {
                // Only the first child is moved; any further children stay put.
                childView = getChildAt(0);
                initLeftAnimator();
                initRightAnimator();
            }
        });
    }

    /**
     * Each frame sets a positive translationX, bringing the child back from the right; the start
     * value is replaced on every release by setFloatValues.
     */
    private void initLeftAnimator() {
        if (childView != null) {
            leftAnimator = ValueAnimator.ofFloat(leftPullWidth, 0f);
            leftAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float val = (float) animation.getAnimatedValue();
                            if (childView != null) {
                                childView.setTranslationX(val);
                            }
                        }
                    });
            leftAnimator.setDuration(ANIMATION_DURATION);
        }
    }

    /**
     * Mirror of initLeftAnimator: values stay positive but are applied negated, so the child
     * returns from the left.
     */
    private void initRightAnimator() {
        if (childView != null) {
            rightAnimator = ValueAnimator.ofFloat(rightPullWidth, 0f);
            rightAnimator.addUpdateListener(
                    new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float val = (float) animation.getAnimatedValue();
                            if (childView != null) {
                                childView.setTranslationX(-val);
                            }
                        }
                    });
            rightAnimator.setDuration(ANIMATION_DURATION);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pullingLeft = false;
                pullingRight = false;
                // A new gesture clears any earlier pull and ends the scrolling state; the down
                // point is the reference for the 3-pixel threshold.
                touchCurrentX = touchDownX = ev.getX();
                setScrollState(false);
                return super.onInterceptTouchEvent(ev);
            case MotionEvent.ACTION_MOVE:
                // Stored so onTouchEvent measures the drag from where this layout took over, not
                // from the down point: down at 100 and claimed at 104 means a later move to 130
                // gives an input of 26.
                lastMoveX = ev.getX();
                float dx = lastMoveX - touchDownX;
                // A rightward finger move is claimed only when the child cannot scroll further
                // toward its start, so the child's own scrolling wins while it has room.
                if (enabled && leftEnabled && dx > 3 && !canScrollLeft()) {
                    pullingLeft = true;
                    pullingRight = false;
                    setScrollState(true);
                    return true;
                } else if (enabled && rightEnabled && dx < -3 && !canScrollRight()) {
                    pullingLeft = false;
                    pullingRight = true;
                    setScrollState(true);
                    return true;
                }
            // A move that meets neither test falls through to here and is left to the usual
            // dispatch.
            default:
                return super.onInterceptTouchEvent(ev);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // childView is set in the same posted runnable that builds both animators, so the
                // animators exist whenever this branch runs.
                if (childView != null) {
                    //手抬起来时，就要设置回到初始位置了，哪怕是滑了一点点。
                    float childDx = Math.abs(childView.getTranslationX());
                    // The animator restarts from the actual offset, e.g. a child at translationX
                    // 105 animates 105 to 0 over 500 ms; the absolute value is used because the
                    // right animator negates it.
                    if (leftEnabled && pullingLeft) {
                        leftAnimator.setFloatValues(childDx, 0f);
                        leftAnimator.start();
                    } else if (rightEnabled && pullingRight) {
                        rightAnimator.setFloatValues(childDx, 0f);
                        rightAnimator.start();
                    }
                    setScrollState(false);
                    if (scrollListener != null) {
                        scrollListener.onRelease();
                    }
                    // Both flags clear here, so later moves of this gesture are ignored until a
                    // new ACTION_DOWN passes through interception.
                    pullingLeft = false;
                    pullingRight = false;
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                touchCurrentX = event.getX();
                // Negative when the finger has moved right since the pull was claimed, positive
                // when it moved left.
                float x = lastMoveX - touchCurrentX;
                if (leftEnabled && x < 0 && pullingLeft) {
                    // The distance is capped at 1.2 times the pull width, divided by 1.2, then
                    // damped, so the offset never exceeds the width. With 210 px: a 12 px move
                    // gives 10, t about 0.048, factor about 0.62, offset about 6 px; 126 px gives
                    // 105 almost undamped; 300 px caps at 252, giving 210.
                    float dx = Math.min(leftPullWidth * PULL_FACTOR, -x);
                    dx = Math.max(0, dx);
                    if (childView != null && dx > 0f) {
                        float unit = dx / PULL_FACTOR;
                        unit *= interpolator.getInterpolation(unit / leftPullWidth);
                        childView.setTranslationX(unit);
                    }
                } else if (rightEnabled && x > 0 && pullingRight) {
                    // Same as the left branch with the sign flipped, so the child moves to
                    // negative X.
                    float dx = Math.min(rightPullWidth * PULL_FACTOR, x);
                    dx = Math.max(0, dx);
                    if (childView != null && dx > 0f) {
                        float unit = dx / PULL_FACTOR;
                        unit *= interpolator.getInterpolation(unit / rightPullWidth);
                        childView.setTranslationX(-unit);
                    }
                }
                break;
            }
            default:
                // Other actions, including ACTION_DOWN, go to FrameLayout; the cases handled above
                // report the event consumed.
                return super.onTouchEvent(event);
        }
        return true;
    }


    /**
     * 判断该View是不是可以继续左滚动
     *
     * @return true 可以
     */
    private boolean canScrollLeft() {
        // Direction -1 asks whether the child can still scroll toward its start; without a child
        // this is false, which lets a pull be claimed.
        return childView != null && ViewCompat.canScrollHorizontally(childView, -1);
    }

    /**
     * 判断该View是不是可以继续右滚动
     *
     * @return true 可以
     */
    private boolean canScrollRight() {
        return childView != null && ViewCompat.canScrollHorizontally(childView, 1);
    }

    /**
     * 设置是否在滚动视图
     *
     * @param scrollState true 在滑动
     */
    private void setScrollState(boolean scrollState) {
        if (scrolling != scrollState) {
            scrolling = scrollState;
            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(scrollState);
            }
        }
    }

    public void setOnScrollListener(ScrollListener onScrollListener) {
        scrollListener = onScrollListener;
    }


    /**
     * 是否可以滚动
     *
     * @param enable 是否可以滚动
     */
    public void setEnable(Boolean enable) {
        this.enabled = enable;
    }

    public void setLeftEnable(Boolean enable) {
        leftEnabled = enable;
    }

    public void setRightEnable(Boolean enable) {
        rightEnabled = enable;
    }

}
