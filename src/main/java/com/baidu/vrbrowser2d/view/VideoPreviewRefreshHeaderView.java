/*
 * Pull-to-refresh header that fades in its loading layout as the pull distance grows.
 * onFinishInflate caches the layout and two pixel sizes, and onMove needs that done first. While a
 * pull is in progress, alpha rises linearly across a band as tall as the loading layout, centred
 * in the header height.
 */
package com.baidu.vrbrowser2d.view;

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

    @Override
    public void onMove(int y, boolean isComplete, boolean automatic) {
        // After the refresh completes, alpha is left at its last value. onReset does not restore
        // it either.
        if (!isComplete) {
            // Example: header 100 and loading 40 give a band from 30 to 70. Below 30, alpha is 0;
            // y=50 gives (50-30)/40=0.5; from 70 up, alpha is 1. The halves use integer division,
            // so odd sums round down.
            if(y < (mHeaderHeight - mLoadingHeight)/2 ){
                mLoadingLayout.setAlpha(0); //加载图标透明度
            }else if(y < (mHeaderHeight + mLoadingHeight)/2 ){
                mLoadingLayout.setAlpha((1.0f*(y - (mHeaderHeight - mLoadingHeight)/2)/mLoadingHeight)); //加载图标透明度
            }else{
                mLoadingLayout.setAlpha(1.0f); //加载图标透明度
            }
        }
    }

    @Override
    public void onReset() {
    }
}
