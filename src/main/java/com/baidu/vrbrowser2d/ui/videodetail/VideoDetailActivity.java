/*
 * Hosts the video detail screen: it inflates a layout with one frame, reuses the
 * VideoDetailFragment already in that frame or adds a new one, and builds a VideoDetailPresenter
 * around it. Back presses go to that presenter instead of the default handling, and pausing clears
 * the keep-screen-on window flag.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

public class VideoDetailActivity extends StatisticActivity {
    public static final String TAG = "VideoDetailActivity";
    private VideoDetailPresenter presenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; Android throws if a feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.videodetail_act);
        VideoDetailFragment videoFragment = (VideoDetailFragment) getSupportFragmentManager()
                .findFragmentById(R.id.videodetail_frame);
        // After recreation the fragment manager restores the fragment already in the frame, so a
        // second one is not added.
        if (null == videoFragment) { // Initiated in the first time
            Logger.d(TAG, "View begin init");
            videoFragment = new VideoDetailFragment();
            FragmentUtils.addFragment(getSupportFragmentManager(),
                    videoFragment ,R.id.videodetail_frame);
        } else {
            Logger.d(TAG, "View already exist");
        }

        // A new presenter is built on every onCreate, recreation included, around the found or
        // newly added fragment.
        presenter = new VideoDetailPresenter(videoFragment);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so leaving the screen is left to the presenter.
        presenter.onBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        setKeepScreenOn(false);
    }

    private void setKeepScreenOn(boolean shouldLock) {
        Window window = getWindow();
        if (null != window) {
            if (shouldLock)
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            else
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }
}
