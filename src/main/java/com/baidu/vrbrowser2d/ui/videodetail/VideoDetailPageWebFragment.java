/*
 * Hosts the web-style video detail page: a preview area on top and an info bar below, each filled
 * with its own child fragment whose presenter is handed to the page presenter. onCreateView caches
 * both containers and, when a presenter is set, feeds it the activity's intent and starts it.
 * initFragments builds the children and then applies the presenter's stored fullscreen state.
 * Entering or leaving fullscreen hides or shows the info bar, resizes the top container, switches
 * the window fullscreen flag and orientation, writes the state back to the presenter and changes
 * the screen lock. releaseChildFragments pauses and removes both children.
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

public class VideoDetailPageWebFragment extends VideoDetailBaseFragment implements VideoDetailContract.PageWebView {
    private static final String TAG = "VideoDetailPageWebFragment";


    /**
     * 带有视频预览窗口的容器
     */
    private FrameLayout topContainer;

    /**
     * 视频预览下面信息栏容器
     */
    private FrameLayout infoContainer;

    /**
     * The base release runs first. Then each container's current child, if any, is paused when it
     * has the expected type and removed from the child fragment manager.
     */
    @Override
    public void releaseChildFragments() {
        super.releaseChildFragments();
        // 替换掉预览窗口区域
        Fragment fragTop = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
        if (fragTop != null) {
            if (fragTop instanceof VideoDetailWebViewFragment) {
                // onPause is called directly on the preview fragment so that it pauses before
                // removeFragment takes it out.
                fragTop.onPause();
            }
            com.baidu.vrbrowser2d.utils.FragmentUtils.removeFragment(getChildFragmentManager(), fragTop);
        }

        // 替换掉预览视频下面信息栏
        Fragment fragBottom = getChildFragmentManager().findFragmentById(R.id.videodetail_info);
        if (fragBottom != null) {
            if (fragBottom instanceof VideoDetailInfoFragment) {
                fragBottom.onPause();
            }
            com.baidu.vrbrowser2d.utils.FragmentUtils.removeFragment(getChildFragmentManager(), fragBottom);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout is inflated without attaching to the parent. Both containers are cached
        // because the fullscreen toggles resize and hide them later.
        View root = inflater.inflate(R.layout.videodetail_page3d, container, false);
        topContainer = (FrameLayout) root.findViewById(R.id.videodetail_top);
        infoContainer = (FrameLayout) root.findViewById(R.id.videodetail_info);
        // parseIntent runs before start so that start already has the intent data. With no
        // presenter, only the bare layout is returned.
        if (presenter != null) {
            final Intent intent = getActivity().getIntent();
            presenter.parseIntent(intent);
            presenter.start();
        }
        return root;
    }

    @Override
    public void initFragments() {
        // Order: orientation listener, then both children with their sub-presenters, then the current
        // fullscreen state is applied, then the base initFragments runs last.
        startOrientationListener();
        if (presenter != null) {
            VideoDetailContract.PageWebPresenter webPresenter = (VideoDetailContract.PageWebPresenter) presenter;
            Logger.d(TAG, "topFragment begin init");
            VideoDetailWebViewFragment topFragment = new VideoDetailWebViewFragment();
            com.baidu.vrbrowser2d.utils.FragmentUtils.replaceFragment(getChildFragmentManager(), topFragment, R.id.videodetail_top);
            webPresenter.setPreviewPresenter(new VideoDetailWebViewPresenter(topFragment));

            Logger.d(TAG, "bottomFragment begin init");
            VideoDetailInfoFragment infoFragment = new VideoDetailInfoFragment();
            com.baidu.vrbrowser2d.utils.FragmentUtils.replaceFragment(getChildFragmentManager(), infoFragment,R.id.videodetail_info);
            webPresenter.setInfoPresenter(new VideoDetailInfoPresenter(infoFragment));

            updateLayoutByMode();
        }
        super.initFragments();
    }

    @Override
    public void enterFullscreen() {
        // Before onCreateView has cached the containers, the layout change and setFullScreen are
        // skipped, but setScreenLocked below still runs.
        if (infoContainer != null && topContainer != null) {
            infoContainer.setVisibility(View.GONE);

            Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
            if (topFragment instanceof VideoDetailWebViewFragment) {
                VideoDetailWebViewFragment previewFragment = (VideoDetailWebViewFragment) topFragment;
                previewFragment.enterFullScreenLayout();
            }

            // The cast holds only while topContainer's parent in the layout is a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            params.height = LinearLayout.LayoutParams.MATCH_PARENT;
            topContainer.setLayoutParams(params);
            // Passing FLAG_FULLSCREEN as both value and mask sets just that window flag.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            presenter.setFullScreen(true);
        }
        setScreenLocked(false);
    }

    @Override
    public void exitFullscreen() {
        if (infoContainer != null && topContainer != null) {
            infoContainer.setVisibility(View.VISIBLE);

            Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_top);
            if (topFragment instanceof VideoDetailWebViewFragment) {
                VideoDetailWebViewFragment previewFragment = (VideoDetailWebViewFragment) topFragment;
                previewFragment.exitFullScreenLayout();
            }

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
            // Restores the fixed preview height from the dimension resource instead of
            // MATCH_PARENT.
            params.height = getPreviewHeight();
            topContainer.setLayoutParams(params);
            // Flags masked by FLAG_FULLSCREEN become ~FLAG_FULLSCREEN & FLAG_FULLSCREEN, which is
            // 0, so this clears only the fullscreen bit.
            getActivity().getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            presenter.setFullScreen(false);
        }
        setScreenLocked(true);
    }

    /**
     * Replays the presenter's stored state. Because enter and exit write the same value back
     * through setFullScreen, calling this more than once changes nothing.
     */
    private void updateLayoutByMode() {
        boolean fullscreen = presenter.isFullScreen();
        if (fullscreen) {
            enterFullscreen();
        } else {
            exitFullscreen();
        }
    }

    @Override
    public void closeActivity() {
        // getActivity is null once the fragment is detached, and then nothing is finished.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private int getPreviewHeight() {
        return getResources().getDimensionPixelSize(R.dimen.video_preview_detail_halftop_normal_height);
    }
}
