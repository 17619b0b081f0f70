/*
 * Presenter for the non-full-screen preview that adds nothing to the parent except a setDelegate
 * typed to PreviewDelegate.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

public class VideoDetailPreviewPresenter
        extends VideoDetailVRMoviePresenter implements VideoDetailContract.PresenterCallback, VideoDetailContract.PreviewPresenterContract {
    private static final String TAG = "VideoDetailPreviewPresenter";

    public VideoDetailPreviewPresenter(@NonNull VideoDetailContract.PreviewViewContract view) {
        super(view);
    }

    public void setDelegate(VideoDetailContract.PreviewDelegate delegate) {
        super.setDelegate(delegate);
    }
}
