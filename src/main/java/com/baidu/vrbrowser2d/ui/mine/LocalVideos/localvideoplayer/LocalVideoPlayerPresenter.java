/*
 * Presenter for the local video player. It binds itself to its view on construction and forwards
 * play reports to the default EventBus as timed playback events. On release it asks the view to
 * reset its mode selector.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer;

import android.support.annotation.NonNull;

import com.baidu.vrbrowser.report.events.PlaybackEvent;

import org.greenrobot.eventbus.EventBus;

public class LocalVideoPlayerPresenter implements LocalVideoContract.Presenter {

    private final static String TAG = "LocalVideoPlayerPresenter";

    private final LocalVideoContract.View view;

    public LocalVideoPlayerPresenter(@NonNull LocalVideoContract.View view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void release() {
        if (view != null) {
            view.initModeSelector();
        }
    }

    @Override
    public void postPlayEvent(int playTime, String title, int id, String type) {
        EventBus.getDefault().post(
                new PlaybackEvent.TimedItemEvent(playTime, title, id, type));
    }
}
