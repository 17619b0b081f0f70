/*
 * Coordinates the page through two sub-presenters, one for the preview and one for the info bar.
 * It becomes the delegate of each, forwards every page event to both, and decides what the back
 * action does: close, leave fullscreen, or defer to the base page exit.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

public class VideoDetailPageWebPresenter extends VideoDetailBasePresenter implements
        VideoDetailContract.PageWebPresenter, VideoDetailContract.PreviewDelegate, VideoDetailContract.InfoDelegate {

    private static final String TAG = "VideoDetailPageWebPresenter";

    /**
     * subpresenter
     */
    private VideoDetailWebViewPresenter previewPresenter;

    /**
     * subpresenter
     */
    private VideoDetailInfoPresenter infoPresenter;

    public VideoDetailPageWebPresenter(@NonNull VideoDetailContract.PageWebView view,
                                       VideoDetailContract.VideoDetailPresenterContract controller) {
        super(view, controller);
        // do nothing
    }

    @Override
    public void setPreviewPresenter(VideoDetailWebViewPresenter presenter) {
        // The delegate is set before storing, so the sub-presenter's callbacks already reach this
        // page presenter.
        presenter.setDelegate(this);
        previewPresenter = presenter;
    }

    @Override
    public void setInfoPresenter(VideoDetailInfoPresenter presenter) {
        presenter.setDelegate(this);
        infoPresenter = presenter;
    }

    @Override
    public void dispatchEvent(VideoDetailContract.PresenterEvent eventID, Object data) {
        // Preview gets the event before info. A sub-presenter that has not been set yet is
        // skipped.
        if (previewPresenter != null) {
            previewPresenter.onEvent(eventID, data);
        }
        if (infoPresenter != null) {
            infoPresenter.onEvent(eventID, data);
        }
    }

    @Override
    public void exitPage() {
        VideoDetailBean detailBean = getDetailBean();
        // 数据为空时 直接结束页面
        if (detailBean == null) {
            if (view != null) {
                view.closeActivity();
            }
            return;
        }

        // In fullscreen the back action only restores the normal layout, and the page stays open.
        if (isFullScreen && view != null) {
            view.exitFullscreen();
        } else {
            super.exitPage();
        }
    }
}
