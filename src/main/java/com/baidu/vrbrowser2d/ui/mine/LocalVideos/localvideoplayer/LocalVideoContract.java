/*
 * Pairs a local-video player view, which can reset its mode selector, with a presenter that
 * reports playback events and can be released.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos.localvideoplayer;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface LocalVideoContract {

    interface View extends PresenterBindable<LocalVideoContract.Presenter> {
        void initModeSelector();
    }

    interface Presenter extends Releasable {
        void postPlayEvent(int playTime, String title, int id, String type);
    }
}
