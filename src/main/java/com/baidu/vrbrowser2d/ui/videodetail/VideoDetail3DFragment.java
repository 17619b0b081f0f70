/*
 * Hosts the 3D video detail page, which has a top container holding a preview child fragment and,
 * outside cache mode, an info container below it. After inflating, it passes the activity intent
 * to the presenter and starts it. The presenter's start calls back into initFragments, which adds
 * the children, binds their presenters to the page presenter and applies the fullscreen state.
 * Entering and leaving fullscreen shows or hides the info container, stretches or shrinks the top
 * container, switches the window fullscreen flag and orientation, and writes the new state back
 * into the presenter's flag.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Video detail page fragment for 3d video.
 */
public class VideoDetail3DFragment extends VideoDetailBaseFragment implements VideoDetailContract.VideoDetail3DView {
    private static final String TAG = "VideoDetailPage3DFragment";

    /**
     * Looked up in onCreateView and null before that; while either container is null, the
     * fullscreen methods leave the layout and the presenter flag untouched.
     */
    private FrameLayout topView;
    private FrameLayout infoView;

    /**
     * Removes whatever child sits in each container. Only a top child of
     * VideoDetailVrMovieFragment type, or a bottom child of VideoDetailInfoFragment type, gets
     * onPause called directly before removal; other children are removed without it.
     */
    @Override
    public void releaseChildFragments() {
        super.releaseChildFragments();
        Fragment fragTop = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
        if (fragTop != null) {
            if (fragTop instanceof VideoDetailVrMovieFragment) {
                fragTop.onPause();
            }
            FragmentUtils.removeFragment(getChildFragmentManager(), fragTop);
        }
        Fragment fragBottom = getChildFragmentManager().findFragmentById(R.id.videodetail_info);
        if (fragBottom != null) {
            if (fragBottom instanceof VideoDetailInfoFragment) {
                fragBottom.onPause();
            }
            FragmentUtils.removeFragment(getChildFragmentManager(), fragBottom);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v;
        v = inflater.inflate(R.layout.videodetail_page3d, container, false);
        topView = (FrameLayout) v.findViewById(R.id.videodetail_top);
        infoView = (FrameLayout) v.findViewById(R.id.videodetail_info);

        // The presenter is set by its own constructor through setPresenter. Without a presenter
        // the page inflates but gets no children, since presenter.start is what calls back into
        // initFragments.
        if (presenter != null) {
            Intent intent = getActivity().getIntent();
            // parseIntent must come before start, because start posts a statistic whose common
            // fields are filled only when the parsed request bean exists.
            presenter.parseIntent(intent);
            presenter.start();
        }

        return v;
    }

    @Override
    public void initFragments() {
        startOrientationListener();
        if (presenter != null) {
            // This cast requires the attached presenter to implement the 3D bind contract; any
            // other presenter type throws ClassCastException here.
            VideoDetailContract.VideoDetail3DBindContract bindPresenter = (VideoDetailContract.VideoDetail3DBindContract)presenter;
            Logger.debug(TAG, "topFragment begin init");
            VideoDetailPreviewFragment topFragment = new VideoDetailPreviewFragment();
            FragmentUtils.addFragment(getChildFragmentManager(), topFragment, R.id.videodetail_top);
            // Binding makes the page presenter the child presenter's delegate, so child requests
            // reach the page presenter and its dispatchEvent reaches the child.
            bindPresenter.bindPreviewPresenter(new VideoDetailPreviewPresenter(topFragment));

            // In cache mode no info fragment is added and the page goes straight to fullscreen. In
            // any other mode, including a null mode, the stored flag decides. On a fresh presenter
            // that flag is false, so refreshFullscreen calls exitFullscreen and the page starts in
            // portrait at the preview height.
            if (presenter.getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
                Logger.debug(TAG, "bottomFragment begin init");
                VideoDetailInfoFragment infoFragment = new VideoDetailInfoFragment();
                FragmentUtils.addFragment(getChildFragmentManager(), infoFragment, R.id.videodetail_info);
                bindPresenter.bindInfoPresenter(new VideoDetailInfoPresenter(infoFragment));
                refreshFullscreen();
            }
            else {
                enterFullscreen();
            }
        }

        super.initFragments();
    }

    /**
     * Hides the info area, switches the preview child to its fullscreen layout and makes the top
     * container fill its parent. The cast assumes that parent is a LinearLayout. It then sets the
     * window fullscreen flag, forces landscape and marks the presenter fullscreen.
     */
    @Override
    public void enterFullscreen() {
        if (infoView != null && topView != null) {
            infoView.setVisibility(View.GONE);
            Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
            if (topFragment instanceof VideoDetailPreviewFragment) {
                VideoDetailPreviewFragment previewFragment = (VideoDetailPreviewFragment) topFragment;
                previewFragment.showFullScreenLayout();
            }
            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)topView.getLayoutParams();
            topParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            topView.setLayoutParams(topParams);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            presenter.setFullScreen(true);
        }
        // This runs even when the containers are missing, so the screen lock is released whether
        // or not the layout changed.
        setScreenLocked(false);
    }

    @Override
    public void exitFullscreen() {
        if (infoView != null && topView != null) {
            infoView.setVisibility(View.VISIBLE);
            Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
            if (topFragment instanceof VideoDetailPreviewFragment) {
                VideoDetailPreviewFragment previewFragment = (VideoDetailPreviewFragment) topFragment;
                previewFragment.showNormalLayout();
            }

            LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)topView.getLayoutParams();
            // Restores the fixed height from resources, not a height saved before entering
            // fullscreen.
            topParams.height = getPreviewHeight();
            topView.setLayoutParams(topParams);
            // The value has the fullscreen bit cleared and the mask covers only that bit, so
            // FLAG_FULLSCREEN is cleared and the other window flags are untouched.
            getActivity().getWindow().setFlags(
                    ~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            presenter.setFullScreen(false);
        }
        // The lock is set again even if the containers were missing and the layout stayed as it
        // was.
        setScreenLocked(true);
    }

    /**
     * Reapplies the presenter's stored flag to the layout; both branches write the same value back
     * to the presenter when the containers exist.
     */
    private void refreshFullscreen() {
        boolean fullscreen = presenter.isFullScreen();
        if (fullscreen) {
            enterFullscreen();
        }
        else {
            exitFullscreen();
        }
    }

    @Override
    public void closeActivity() {
        // getActivity returns null once the fragment is detached, so closing then does nothing.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * getDimensionPixelSize converts the dimension to whole pixels; the result is the top
     * container height outside fullscreen.
     */
    private int getPreviewHeight() {
        return getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_normal_height_with_toolbar);
    }
}
