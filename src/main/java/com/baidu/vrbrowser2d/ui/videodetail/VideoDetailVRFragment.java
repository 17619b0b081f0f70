/*
 * Hosts the VR detail page, which has a full-page preview container and, outside cache mode, an
 * info panel container that the user toggles. Setup follows the same path as the 3D page:
 * onCreateView parses the intent and starts the presenter, which calls initFragments to add and
 * bind the children. setInfoVisibility shows or hides the panel with an animation, and when
 * showing it schedules a delayed report of the visible recommendations. A back press closes an
 * open panel before the page itself is left.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser2d.R;
import com.baidu.vrbrowser2d.utils.FragmentUtils;

/**
 * Video detail fragment for vr.
 */
public class VideoDetailVRFragment extends VideoDetailBaseFragment implements VideoDetailContract.VideoDetailVRView {
    private static final String TAG = "VideoDetailPageVRFragment";

    /**
     * Looked up in onCreateView; while null, toggleInfo and handleBackPressed do nothing and
     * setInfoVisibility has no effect.
     */
    private FrameLayout topView;
    private FrameLayout infoView;

    /**
     * Same removal as on the 3D page but for the full-page containers. Only a
     * VideoDetailVrMovieFragment top child or a VideoDetailInfoFullFragment bottom child gets
     * onPause called directly before removal.
     */
    @Override
    public void releaseChildFragments() {
        super.releaseChildFragments();
        Fragment fragTop = getChildFragmentManager().findFragmentById(R.id.videodetail_full);
        if (fragTop != null) {
            if (fragTop instanceof VideoDetailVrMovieFragment) {
                fragTop.onPause();
            }
            FragmentUtils.removeFragment(getChildFragmentManager(), fragTop);
        }
        Fragment fragBottom = getChildFragmentManager().findFragmentById(R.id.videodetail_fullinfo);
        if (fragBottom != null) {
            if (fragBottom instanceof VideoDetailInfoFullFragment) {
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
        v = inflater.inflate(R.layout.videodetail_pagevr, container, false);
        topView = (FrameLayout) v.findViewById(R.id.videodetail_full);
        infoView = (FrameLayout) v.findViewById(R.id.videodetail_fullinfo);

        if (presenter != null) {
            Intent intent = getActivity().getIntent();
            presenter.parseIntent(intent);
            presenter.start();
        }

        return v;
    }


    @Override
    public void initFragments() {
        startOrientationListener();
        if (presenter != null) {
            // Cast to the concrete VR presenter, so this fragment works only with that presenter
            // type and throws ClassCastException with any other.
            VideoDetailVRPresenter bindPresenter = (VideoDetailVRPresenter)presenter;
            Logger.debug(TAG, "topFragment begin init");
            VideoDetailPreviewFullFragment topFragment = new VideoDetailPreviewFullFragment();
            FragmentUtils.addFragment(getChildFragmentManager(), topFragment, R.id.videodetail_full);
            bindPresenter.bindPreviewPresenter(new VideoDetailPreviewFullPresenter(topFragment));

            // Cache mode adds no info fragment, which leaves the info container empty.
            if (presenter.getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
                Logger.debug(TAG, "bottomFragment begin init");
                VideoDetailInfoFullFragment infoFragment = new VideoDetailInfoFullFragment();
                FragmentUtils.addFragment(getChildFragmentManager(), infoFragment, R.id.videodetail_fullinfo);
                bindPresenter.bindInfoPresenter(new VideoDetailInfoFullPresenter(infoFragment));
            }
            // The presenter's flag is set true on every setup, while the window request below
            // clears FLAG_FULLSCREEN and asks for portrait. The cleared-bit value with a mask of
            // only that bit leaves the other window flags as they were.
            presenter.setFullScreen(true);
            getActivity().getWindow().setFlags(
                    ~WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }
    }

    @Override
    public void closeActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Ignored while paused; otherwise flips the panel between visible and gone, with the matching
     * animation.
     */
    @Override
    public void toggleInfo() {
        FragmentActivity activity = getActivity();
        if (activity != null && infoView != null) {
            if (!isResumed) {
                return;
            }
            if (infoView.getVisibility() == View.VISIBLE) {
                setInfoVisibility(View.GONE);
            } else {
                setInfoVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Returns true only when the panel was visible and has now been hidden, and in that case the
     * preview child is resumed. False means the caller must handle the back press itself, which
     * includes the paused and not-yet-inflated cases.
     */
    @Override
    public boolean handleBackPressed() {

        boolean bRes = false;
        FragmentActivity activity = getActivity();
        if (activity != null && infoView != null) {
            if(!isResumed) {
                return bRes;
            }
            if (infoView.getVisibility() == View.VISIBLE) {
                bRes = true;
                setInfoVisibility(View.GONE);
                Fragment topFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_full);
                if (topFragment instanceof VideoDetailPreviewFullFragment) {
                    VideoDetailPreviewFullFragment previewFragment = (VideoDetailPreviewFullFragment) topFragment;
                    // After the panel hides, the preview resumes what it paused.
                    previewFragment.resumeAfterInfo();
                }
            }
        }
        return bRes;
    }

    /**
     * Created with the fragment and bound to the looper of the thread that constructs it; used
     * only for the delayed recommendation report.
     */
    private final Handler handler = new Handler();

    private void setInfoVisibility(int visibility) {
        if (infoView != null) {
            infoView.setVisibility(visibility);
            // Each time the panel shows, a new report is scheduled 500 ms later. The runnable
            // rechecks the activity and the resumed flag when it runs, so a fragment that is
            // paused or detached by then posts no report.
            if (visibility == View.VISIBLE) {
                infoView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottomview_anim_enter));
                // report the visible recommendations once the info panel has been shown for a while
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = getActivity();
                        if (activity != null && isResumed) {
                            // The child is looked up again at run time rather than held, and it
                            // reports only if it is an info base fragment.
                            Fragment infoFullFragment = getChildFragmentManager().findFragmentById(R.id.videodetail_fullinfo);
                            if (infoFullFragment instanceof VideoDetailInfoBaseFragment) {
                                VideoDetailInfoBaseFragment infoFragment = (VideoDetailInfoBaseFragment) infoFullFragment;
                                infoFragment.reportVisibleRecommends();
                            }
                        }
                    }
                }, 500);

            } else {
                infoView.setAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.bottomview_anim_exit));
            }
        }
    }
}
