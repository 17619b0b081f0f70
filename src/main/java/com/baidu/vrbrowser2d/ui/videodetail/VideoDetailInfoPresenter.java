/*
 * Info panel presenter that adds search result display reporting to the shared info presenter
 * logic built from the given view.
 */
package com.baidu.vrbrowser2d.ui.videodetail;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.report.events.VideoPageStatisticEvent;

import org.greenrobot.eventbus.EventBus;

public class VideoDetailInfoPresenter extends VideoDetailInfoBasePresenter implements
        VideoDetailContract.VideoDetailInfoPresenterContract {
    private static final String TAG = "VideoDetailInfoPresenter";

    public VideoDetailInfoPresenter(@NonNull VideoDetailContract.VideoDetailInfoView fragment) {
        super(fragment);
    }


    /**
     * send event stat
     */
    @Override
    public void reportEvent(int resTypeSo, int resTypeRe, int pos, int scoreID, String title, int videoid) {
        // Posts the six given values unchanged, plus a fixed trailing argument of 1, on the
        // default EventBus.
        EventBus.getDefault().post(new VideoPageStatisticEvent.SearchResultShowEvent(resTypeSo,resTypeRe,pos,scoreID,title,videoid,1));
    }
}
