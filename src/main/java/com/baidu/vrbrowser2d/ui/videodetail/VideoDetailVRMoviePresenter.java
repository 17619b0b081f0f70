/*
 * Presenter layer between the preview presenters and the player base presenter, declaring the VR
 * movie contract without adding behaviour.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

public class VideoDetailVRMoviePresenter
    extends VideoDetailPlayerBasePresenter implements VideoDetailContract.VRMoviePresenterContract {
    private static final String TAG = "VideoDetailVRMoviePresenter";

    public VideoDetailVRMoviePresenter(@NonNull VideoDetailContract.VideoDetailView view) {
        super(view);
    }
}
