/*
 * Pull-to-refresh header that fades its loading layout in as the header is pulled down.
 * onFinishInflate caches the loading layout and two dimensions, and onMove turns the pull offset
 * into an alpha, so the layout must contain loading_layout before any move arrives.
 */
package com.baidu.vrbrowser2d.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.aspsine.swipetoloadlayout.SwipeRefreshHeaderLayout;
import com.baidu.vrbrowser2d.R;

public class VideoPreviewRefreshHeaderView extends SwipeRefreshHeaderLayout {

    LinearLayout mLoadingLayout;

    int mHeaderHeight;

    int mLoadingHeight;

    public VideoPreviewRefreshHeaderView(Context context) {
        this(context, null);
    }

    public VideoPreviewRefreshHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPreviewRefreshHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mLoadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        mHeaderHeight = getResources().getDimensionPixelOffset(R.dimen.refresh_header_height);
        mLoadingHeight = getResources().getDimensionPixelOffset(R.dimen.video_preview_refresh_loading_height);
    }

    /**
     * Example with header 100 and loading 40: y below 30 gives alpha 0, y from 30 to 69 rises
     * linearly (y=50 gives 0.5), y 70 or more gives 1; the halves use integer division.
     */
    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // Moves reported as complete leave the alpha as it was.
        if (!isComplete) {
            if (y < (mHeaderHeight - mLoadingHeight) / 2) {
                mLoadingLayout.setAlpha(0);
            } else if (y < (mHeaderHeight + mLoadingHeight) / 2) {
                float alpha = ((y - (mHeaderHeight - mLoadingHeight) / 2) * 1.0f/ mLoadingHeight);
                mLoadingLayout.setAlpha(alpha);
            } else {
                mLoadingLayout.setAlpha(1);
            }
        }
    }

    /**
     * Nothing is reset, so the alpha keeps its last value until the next onMove.
     */
    @Override
    public void onReset() {
    }
}
