/*
 * Pairs a list view with its presenter: the presenter is attached to a view, loads or refreshes
 * videos, and hands them to the view through showVideos, with prepareRefresh before a reload.
 */
package com.baidu.vrbrowser2d.ui.mine.LocalVideos;

import android.content.Context;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

import java.util.List;

public interface LocalVideoContract {
    interface View extends PresenterBindable<Presenter> {
        void showVideos(List lists);

        void prepareRefresh();
    }

    interface Presenter extends Releasable {
        void attachView(LocalVideoContract.View view);

        void loadVideos(Context context);

        void refreshVideos(Context context);
    }

}
