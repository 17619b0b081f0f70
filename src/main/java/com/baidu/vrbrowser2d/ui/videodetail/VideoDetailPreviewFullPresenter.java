/*
 * Presenter for the full-screen preview. It keeps at most the first four recommended videos, hands
 * them to the view, and later posts one statistics event per kept item when their exposure is
 * reported. showDetailInfo toggles the info panel through the delegate and posts a page event.
 * Recommendation events arrive through onEvent after the parent has handled them.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.common.bean.VideoDetailBean;
import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailPreviewFullPresenter
        extends VideoDetailVRMoviePresenter implements VideoDetailContract.PresenterCallback, VideoDetailContract.PreviewFullPresenterContract {
    private static final String TAG = "VideoDetailPreviewFullPresenter";

    /**
     * Filled only in onEvent and passed to the view. reportRecommendExposure reads it, so exposure
     * events match what was last shown.
     */
    private List<VideoDetailBean> recommendList = new ArrayList<VideoDetailBean>();

    public VideoDetailPreviewFullPresenter(@NonNull VideoDetailContract.PreviewFullViewContract view) {
        super(view);
    }

    public void setDelegate(VideoDetailContract.PreviewFullDelegate delegate) {
        super.setDelegate(delegate);
    }

    @Override
    public void onEvent(VideoDetailContract.PresenterEvent eventId, Object data) {
        // The parent handles every event first; only RECOMMEND_DATA_CHANGED adds work here.
        super.onEvent(eventId, data);

        switch (eventId) {
            case RECOMMEND_DATA_CHANGED:
                if (null != view) {
                    // data is cast to a list of beans without a check.
                    List<VideoDetailBean> dataNext = (List<VideoDetailBean>) data;
                    recommendList.clear();
                    // Keeps at most four items: ten incoming gives the first four, two gives both.
                    for (int i = 0; i < dataNext.size() && i < 4; ++i) {
                        recommendList.add(dataNext.get(i));
                    }

                    VideoDetailContract.PreviewFullViewContract previewView =
                            (VideoDetailContract.PreviewFullViewContract) view;
                    previewView.showRecommendations(recommendList);
                }
                break;
        }
    }

    @Override
    public void showDetailInfo() {
        // The panel toggles only when the delegate is a PreviewFullDelegate, but the event below
        // is posted either way.
        if (delegate instanceof VideoDetailContract.PreviewFullDelegate) {
            VideoDetailContract.PreviewFullDelegate detailDelegate = (VideoDetailContract.PreviewFullDelegate)delegate;
            detailDelegate.toggleInfo();
        }

        // 发送空播放页面打点事件
        EventBus.getDefault().post(new VideoPageStatisticEvent.EmptyVideoPageEvent());
    }

    @Override
    public void reportRecommendExposure() {
        VideoDetailBean detailBean = getDetailBean();

        // 发送上报打点事件
        if (null != detailBean) {
            // Ranks are 1-based in list order. An empty list posts nothing, and a null detail bean
            // skips reporting.
            int i = 0;
            for (VideoDetailBean bean : recommendList) {
                EventBus.getDefault().post(new VideoPageStatisticEvent.SearchResultClickEvent(detailBean.getResourceType(), bean.getResourceType(), i + 1, bean.getSortId(), bean.getName(), bean.getId(), 3));
                ++i;
            }
        }
    }
}
