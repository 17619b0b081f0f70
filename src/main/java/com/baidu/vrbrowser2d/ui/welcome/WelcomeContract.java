package com.baidu.vrbrowser2d.ui.welcome;

import android.graphics.Bitmap;

import com.baidu.sw.library.base.PresenterBindable;
import com.baidu.sw.library.base.Releasable;

public interface WelcomeContract {
    interface View2 extends PresenterBindable<Presenter> {
        void showBitmap(Bitmap bm);
    }

    /**
     * setCurrentPage takes a 1-based page number; release3 runs from the view's onDestroy.
     */
    interface Presenter extends Releasable {
        void onStart();
        void release3();
        void onEnterClicked();
        void pauseImageLoading();
        void setCurrentPage(int position);
    }
}
