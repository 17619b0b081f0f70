package com.baidu.vrbrowser2d.ui.welcome;

import android.graphics.Bitmap;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface WelcomeContract {
    interface View extends PresenterBindable<Presenter> {
        void showBitmap(Bitmap bm);
    }

    /**
     * setCurrentPage takes a 1-based page number; releaseImageLoader runs from the view's onDestroy.
     */
    interface Presenter extends Releasable {
        void onStart();
        void releaseImageLoader();
        void onEnterClicked();
        void pauseImageLoading();
        void setCurrentPage(int position);
    }
}
