/*
 * getItemOffsets reserves room after each item, and onDraw paints the divider drawable into that
 * room. Both ask hasDivider, so space is reserved exactly where a divider is drawn. Any
 * orientation other than VERTICAL is treated as horizontal.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a divider drawable below each item of a vertical list (orientation 1) or to the right of
 * each item of a horizontal one (0); the delegate leaves out the dividers it refuses.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public interface DrawDividerDelegate {
        boolean shouldDrawDivider(View child, RecyclerView parent);
    }

    private final Drawable divider;
    private final int orientation;
    private final DrawDividerDelegate delegate;

    public DividerItemDecoration(Context context, int orientation, int dividerResId, DrawDividerDelegate delegate) {
        // May be null, and then hasDivider is false for every item, so no space is reserved and
        // nothing is drawn.
        this.divider = ContextCompat.getDrawable(context, dividerResId);
        this.orientation = orientation;
        this.delegate = delegate;
    }

    private boolean hasDivider(View child, RecyclerView parent) {
        // With no delegate, every item gets a divider.
        return divider != null && (delegate == null || delegate.shouldDrawDivider(child, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            // Zero offsets for items without a divider, so they sit flush against the next item.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == VERTICAL) {
            // Only the bottom edge grows, by the drawable's intrinsic height; onDraw fills exactly
            // that strip.
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Only the children currently attached (visible) are visited, not every adapter item.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == VERTICAL) {
                // The divider starts after the child's bottom margin, where the decoration inset
                // begins, and spans the parent's width inside its padding.
                int top = child.getBottom() + params.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + divider.getIntrinsicHeight());
            } else {
                // Horizontal case: the strip starts after the right margin and spans the parent's
                // height inside its padding.
                int left = child.getRight() + params.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(),
                        left + divider.getIntrinsicWidth(), parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(canvas);
        }
    }
}
