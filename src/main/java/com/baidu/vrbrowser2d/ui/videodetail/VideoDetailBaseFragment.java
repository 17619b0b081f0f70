/*
 * Common base for the detail page fragments. It stores the page presenter handed over by
 * setPresenter, tracks whether the fragment is resumed, detaches the presenter on destroy, and
 * supplies empty defaults for the page view callbacks that subclasses override.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.vrbrowser2d.ui.base.OrientationFragment;

public class VideoDetailBaseFragment extends OrientationFragment implements VideoDetailContract.VideoDetailPageView {

    protected VideoDetailContract.VideoDetailPagePresenter presenter;

    private static final String TAG = "VideoDetailPageBaseFragment";

    /**
     * Set in onResume and cleared in onPause; the VR page reads it to ignore info panel actions
     * while paused.
     */
    protected boolean isResumed = false;

    @Override
    public void setPresenter(Object presenter) {
        // The presenter arrives as Object and is cast, so anything other than a page presenter
        // throws ClassCastException.
        attachPresenter((VideoDetailContract.VideoDetailPagePresenter)presenter);
    }

    public void attachPresenter(VideoDetailContract.VideoDetailPagePresenter mPresenter) {
        this.presenter = mPresenter;
    }

    public void releaseChildFragments() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Detaching nulls the presenter's view and parent, so later presenter calls that check
            // them do nothing instead of reaching a destroyed fragment.
            presenter.detach();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void closeActivity() {
        // Unlike the subclass overrides, this default does not check getActivity for null before
        // finishing.
        getActivity().finish();
        return;
    }

    @Override
    public void initFragments() {

    }

    @Override
    public void enterFullscreen() {

    }

    @Override
    public void exitFullscreen() {

    }

    @Override
    public void setScreenLocked(boolean isLock) {
        super.setScreenLocked(isLock);
    }

    @Override
    public void toggleInfo() {

    }

    @Override
    public boolean handleBackPressed() {
        // The default reports the back press as not consumed, leaving it to the caller.
        return false;
    }

}
