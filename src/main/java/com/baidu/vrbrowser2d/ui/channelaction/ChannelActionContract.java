package com.baidu.vrbrowser2d.ui.channelaction;

import android.content.Context;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

/**
 * Contract between the image action dialog and its presenter. View only adds presenter binding.
 */
public class ChannelActionContract {
    interface Presenter extends Releasable {
        void navigate(Context context);
        void close();
    }

    interface View extends PresenterBindable<Presenter> {


    }
}
