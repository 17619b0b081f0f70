/*
 * Shows a guide animation once and then opens the 3D view. onCreate uses the "orientation" extra
 * to choose the layout and requested orientation. It then sets up the GIF so that a single
 * playthrough ends in presenter.goTo3D, and creates the presenter, which binds itself back through
 * setPresenter. Lifecycle callbacks are passed on to the presenter, and onDestroy releases the
 * GIF.
 */
package com.baidu.vrbrowser2d.ui.landscape;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.sw.library.ui.statusbar.StatusBarUtil;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.ui.base.StatisticActivity;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class LandscapeClockGuideActivity extends StatisticActivity implements LandscapeClockGuideContract.View {

    private final static String TAG = "LandscapeClockGuideActivity";

    /**
     * Assigned twice in onCreate, first by the presenter's constructor through setPresenter and
     * then by the assignment of the new object; both refer to the same instance.
     */
    private LandscapeClockGuideContract.Presenter presenter;

    /**
     * Casts the untyped argument, so any object that is not a
     * LandscapeClockGuideContract.Presenter throws ClassCastException here.
     */
    @Override
    public void setPresenter(Object presenter) {
        bindPresenter((LandscapeClockGuideContract.Presenter)presenter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing key reads as -1. For example, 8 (SCREEN_ORIENTATION_REVERSE_LANDSCAPE) locks
        // reverse landscape with the horizontal layout, and 0 locks normal landscape with the same
        // layout. The value -1, or any other value, keeps the default layout and requests no
        // orientation.
        int orientation = getIntent().getIntExtra("orientation", -1);
        if(orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            setContentView(R.layout.activity_landscape_clock_guide_horizontal);
        }else if(orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_landscape_clock_guide_horizontal);
        }else{
            setContentView(R.layout.activity_landscape_clock_guide);
        }
        //状态栏颜色
        StatusBarUtil.setColor(this, Color.BLACK);
        // The casts to GifImageView and GifDrawable throw if the layout holds another view or
        // drawable type. The catch only prints the trace, so the guide still shows but never moves
        // on by itself.
        try{
            GifImageView gifView = (GifImageView) findViewById(R.id.gifView);
            if(gifView != null){
                GifDrawable drawable = (GifDrawable) gifView.getDrawable();
                if(drawable != null){
                    // A loop count of 1 makes onAnimationCompleted fire once, so goTo3D is
                    // triggered a single time.
                    drawable.setLoopCount(1);
                    //动画播放结束后进入3D
                    drawable.addAnimationListener(new pl.droidsonroids.gif.AnimationListener() {
                        @Override
                        public void onAnimationCompleted(int i) {
                            // The listener is attached before the presenter is created below, so
                            // this check covers a callback that arrives before that assignment.
                            if(presenter != null){
                                presenter.goTo3D();
                            }
                        }
                    });
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        presenter = new LandscapeClockGuidePresenter(this);
        // Copies the extras into the presenter; goTo3D later forwards the param and orientation
        // values taken from them.
        presenter.readArguments(getIntent().getExtras());
        presenter.searchLocalVideosIfNeeded(this);
    }

    @Override
    public void finishGuide() {
        finish();
    }

    public void bindPresenter(LandscapeClockGuideContract.Presenter presenter){
        this.presenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(presenter != null){
            presenter.destroy();
        }

        try{
            GifImageView gifView = (GifImageView) findViewById(R.id.gifView);
            if(gifView != null){
                GifDrawable drawable = (GifDrawable) gifView.getDrawable();
                if(drawable != null){
                    // recycle frees the GIF's native pixel memory, and clearing the view's
                    // drawable afterwards stops the view from holding a recycled drawable.
                    drawable.recycle();
                }
                gifView.setImageDrawable(null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(presenter != null){
            presenter.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null){
            presenter.release();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the one goTo3D passes to start3DActivity. A missing "startFrom3D"
        // extra reads as false, and any other request code or a null Intent also sets the flag to
        // false.
        if(requestCode == 0 && data != null){
            boolean from3D = data.getExtras().getBoolean("startFrom3D", false);
            if(presenter != null){
                presenter.setFrom3D(from3D);
            }
            Logger.log(TAG, "onActivityResult, from 3D:"+from3D);
        }else{
            if(presenter != null){
                presenter.setFrom3D(false);
            }
        }
    }
}
