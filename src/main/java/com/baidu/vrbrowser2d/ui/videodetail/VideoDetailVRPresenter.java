/*
 * Page presenter for the VR detail page. It binds the full-page preview and info presenters, fans
 * events out to them, and outside cache mode turns info toggle, info hide and page exit requests
 * into info panel actions on the view. Statistics, fullscreen state and parent delegation come
 * from the base presenter.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Presenter (business logic) for video detail page
 */
public class VideoDetailVRPresenter extends VideoDetailBasePresenter implements VideoDetailContract.VideoDetailFullDelegate,
        VideoDetailContract.VideoDetailVRBindContract, VideoDetailContract.VideoDetailVRPageContract {
    private static final String TAG = "VideoDetailPageVRPresenter";

    private VideoDetailPreviewFullPresenter previewPresenter;

    private VideoDetailInfoFullPresenter infoPresenter;

    public VideoDetailVRPresenter(@NonNull VideoDetailContract.VideoDetailVRView view, VideoDetailContract.VideoDetailPresenterContract parent) {
        super(view, parent);
    }

    @Override
    public void dispatchEvent(VideoDetailContract.PresenterEvent eventID, Object data) {
        if (previewPresenter != null) {
            previewPresenter.onEvent(eventID, data);
        }
        if (infoPresenter != null) {
            infoPresenter.onEvent(eventID, data);
        }
    }

    @Override
    public void bindPreviewPresenter(VideoDetailPreviewFullPresenter previewPresenter) {
        // The delegate is set to this page presenter, so the full-page preview's requests such as
        // toggleInfo and hideInfo reach it.
        previewPresenter.setDelegate(this);
        this.previewPresenter = previewPresenter;
    }

    @Override
    public void bindInfoPresenter(VideoDetailInfoFullPresenter infoPresenter) {
        infoPresenter.setDelegate(this);
        this.infoPresenter = infoPresenter;
    }

    @Override
    public void toggleInfo() {
        // Cache mode has no info fragment, so toggling is skipped there, as is any call after
        // detach has nulled the view.
        if(getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE
                && view != null) {
            view.toggleInfo();
        }
    }

    @Override
    public void hideInfo() {
        if(getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE
                && view != null) {
            // Reuses the back-press handler to hide the panel; its result is ignored, so a panel
            // that is already hidden stays as it is.
            view.handleBackPressed();
        }
    }

    @Override
    public void exitPage() {
        // Outside cache mode, a page without a detail bean closes the activity directly. If the
        // panel is open, the back press closes it instead of the page and posts a close statistic
        // of 2. Only with the panel closed does the page go on to finishPage. Cache mode goes
        // straight to finishPage.
        if (getDetailMode() != VideoDetailContract.VideoDetailMode.VIDEO_CACHE) {
            VideoDetailBean detailBean = getDetailBean();
            if (detailBean == null) {
                if (view != null) {
                    view.closeActivity();
                }
                return;
            }

            if(view != null) {
                boolean bRes = view.handleBackPressed();
                if (bRes) {
                    EventBus.getDefault().post(new VideoPageStatisticEvent.CloseEvent(2));
                    return;
                }
            }
        }

        super.exitPage();
    }
}
