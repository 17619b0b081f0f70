/*
 * Presenter for the full-screen panel. close hides the panel when the delegate supports it and
 * posts a CloseEvent carrying the given code. A tap on a recommended video posts a click event and
 * then closes the panel with code 3.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailInfoFullPresenter extends VideoDetailInfoBasePresenter implements
        VideoDetailContract.VideoDetailFullPresenter {

    private static final String TAG = "VideoDetailInfoFullPresenter";

    public VideoDetailInfoFullPresenter(@NonNull VideoDetailContract.VideoDetailFullView view) {
        super(view);
    }

    @Override
    public void close(int nReportClose) {
        // The info panel is hidden only when the delegate is a VideoDetailFullDelegate, but the
        // CloseEvent is posted in every case.
        if(delegate instanceof VideoDetailContract.VideoDetailFullDelegate) {
            VideoDetailContract.VideoDetailFullDelegate delegate = (VideoDetailContract
                    .VideoDetailFullDelegate) this.delegate;
            delegate.hideInfo();
        }
        EventBus.getDefault().post(new VideoPageStatisticEvent.CloseEvent(nReportClose));
    }

    @Override
    public void reportEvent(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int
            nVideoID) {
        // Posts the click with the given positions and ids and a trailing 2, where the base
        // fragment's impression events pass 1.
        EventBus.getDefault().post(new VideoPageStatisticEvent
                .SearchResultClickEvent(
                resTypeSo, resTypeRe , pos, scoreID, title, nVideoID, 2));
        // Opening a recommended video also closes this panel, with close code 3.
        close(3);
    }
}
