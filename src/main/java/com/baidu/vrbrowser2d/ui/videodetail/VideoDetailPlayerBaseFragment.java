/*
 * A player view fragment whose UI callbacks are all empty. It keeps the presenter it is given and
 * releases that presenter when the fragment is destroyed, which ends the presenter's EventBus
 * registration.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.sw.library.base.BaseFragment;
import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public class VideoDetailPlayerBaseFragment extends BaseFragment implements VideoDetailContract.PlayerView {

    private static final String TAG = "VideoDetailPlayerBaseFragment";
    protected VideoDetailContract.PlayerPresenter presenter;

    @Override
    public void setPresenter(Object presenter) {
        // The cast throws ClassCastException for any object that is not a PlayerPresenter.
        attachPresenter((VideoDetailContract.PlayerPresenter) presenter);
    }

    public void attachPresenter(VideoDetailContract.PlayerPresenter presenter) {
        Logger.d(TAG, "setPresenter");
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        // release unregisters the presenter from EventBus and clears its references, so later
        // events no longer reach this fragment.
        super.onDestroy();
        if (presenter != null) {
            presenter.release();
        }
    }

    @Override
    public void showShareDialog(Bundle args) {

    }

    @Override
    public Activity getHostActivity() {
        // Null when the fragment is not attached. launchPlayer in the player presenter stops in
        // that case.
        return getActivity();
    }

    @Override
    public void onDataReady() {

    }

    @Override
    public void onDetailChanged(VideoDetailBean data) {

    }

    @Override
    public void onNetworkDisconnected() {

    }

    @Override
    public void onMobileNetworkConnected() {

    }

    @Override
    public void onRetry() {

    }
}
