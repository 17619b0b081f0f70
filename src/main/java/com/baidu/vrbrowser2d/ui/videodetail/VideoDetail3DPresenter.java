/*
 * Page presenter for the 3D detail page. It keeps the preview and info child presenters bound by
 * the fragment, fans page events out to them, and changes how leaving the page works outside cache
 * mode. Fullscreen state, statistics and delegation to the parent presenter come from the base
 * presenter.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;

/**
 * Presenter (business logic) for video detail page
 */
public class VideoDetail3DPresenter extends VideoDetailBasePresenter implements
        VideoDetailContract.VideoDetail3DPresenterContract, VideoDetailContract.VideoDetailPageLifecycle,
        VideoDetailContract.VideoDetail3DBindContract {
    private static final String TAG = "VideoDetailPage3DPresenter";

    private VideoDetailPreviewPresenter previewPresenter;

    private VideoDetailInfoPresenter infoPresenter;

    public VideoDetail3DPresenter(@NonNull VideoDetailContract.VideoDetail3DView view, VideoDetailContract.VideoDetailPresenterContract parent) {
        super(view, parent);

    }

    @Override
    public void dispatchEvent(VideoDetailContract.PresenterEvent eventID, Object data) {
        // The info presenter stays null in cache mode, because no info fragment is bound there, so
        // events then reach only the preview.
        if (previewPresenter != null) {
            previewPresenter.onEvent(eventID, data);
        }
        if (infoPresenter != null) {
            infoPresenter.onEvent(eventID, data);
        }
    }

    @Override
    public void bindPreviewPresenter(VideoDetailPreviewPresenter previewPresenter) {
        // The delegate is set before the reference is stored; a null argument throws here and
        // leaves the earlier binding in place.
        previewPresenter.setDelegate(this);
        this.previewPresenter = previewPresenter;
    }

    @Override
    public void bindInfoPresenter(VideoDetailInfoPresenter infoPresenter) {
        infoPresenter.setDelegate(this);
        this.infoPresenter = infoPresenter;
    }

    @Override
    public void requestRecommendList() {
        super.requestRecommendList();
    }


    @Override
    public VideoDetailBean getDetailBean() {
        return super.getDetailBean();
    }

    @Override
    public void exitPage() {
        // Outside cache mode, which includes a null mode when no parent is set, a page without a
        // detail bean closes at once without the finish statistic. A fullscreen page only drops
        // back to the normal layout instead of leaving. Cache mode always goes through finishPage.
        if (getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
            VideoDetailBean detailBean = getDetailBean();
            if (detailBean == null) {
                if (view != null) {
                    view.closeActivity();
                }
                return;
            }

            if (isFullScreen && view != null) {
                view.exitFullscreen();
                return;
            }
        }
        super.exitPage();
    }
}
