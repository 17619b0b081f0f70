package com.baidu.vrbrowser2d.ui.mine.channel;

import android.app.Activity;

import com.baidu.sw.library.base.Releasable;
import com.baidu.sw.library.base.PresenterBindable;

/**
 *
 * 我的渠道模块，MVP中约束
 */

public interface ChannelContract {
    /**
     * The view the presenter talks to. getHostActivity and finishView reach the host activity so the
     * presenter never has to keep a reference to it.
     */
    interface ChannelView extends PresenterBindable<ChannelPresenterApi> {
        void refreshList();

        boolean isViewAdded();

        Activity getHostActivity();

        void finishView();
    }

    interface ChannelPresenterApi extends Releasable {

    }
}
