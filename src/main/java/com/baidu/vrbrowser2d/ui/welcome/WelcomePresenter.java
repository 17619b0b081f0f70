/*
 * Links the welcome screen to the shared ImageLoader singleton and reports onboarding events on
 * the default EventBus. The constructor binds itself to the view and posts an opened event.
 * release then either passes a cached bitmap to the view or registers itself, so that
 * onImageLoaded delivers the bitmap later. setCurrentPage keeps the highest page number seen, and
 * onEnterClicked reports that value.
 */
package com.baidu.vrbrowser2d.ui.welcome;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.baidu.sw.library.utils.Logger;
import com.baidu.vrbrowser.appmodel.model.imageloader.ImageLoader;
import com.baidu.vrbrowser.report.events.ReportEvents;

import org.greenrobot.eventbus.EventBus;

public class WelcomePresenter implements ImageLoader.ImageLoadListener, WelcomeContract.Presenter {
    private static final String TAG = "WelcomePresenter";
    private final WelcomeContract.View view;
    private int currentPage = 0;
    public WelcomePresenter(@NonNull WelcomeContract.View view) {
        this.view = view;
        // Binding inside the constructor means the view receives this presenter, and possibly a
        // bitmap, before the opened event is posted.
        this.view.setPresenter(this);
        EventBus.getDefault().post(new ReportEvents.WelcomeOpenedEvent());
    }

    public void release() {
        Bitmap bp = ImageLoader.getInstance().getBitmap();
        if (bp == null) {
            Logger.debug(TAG, String.format("getBp null"));
            ImageLoader.getInstance().setListener(this);
        } else {
            Logger.debug(TAG, String.format("getBp set"));
            view.showBitmap(bp);
        }
    }

    /**
     * Keeps the maximum, e.g. pages 1, 2, then 1 leave currentPage at 2; it stays 0 until a page
     * is selected.
     */
    public void setCurrentPage(int page) {
        if(page > currentPage)
            currentPage = page;
    }

    public void onStart() {
    }

    public void releaseImageLoader() {
    	ImageLoader.getInstance().release();
    }

    @Override
    public void onImageLoaded(Bitmap bp) {
        Logger.debug(TAG, String.format("loaderFinish"));
        this.view.showBitmap(bp);
    }

    public void onEnterClicked() {
        EventBus.getDefault().post(new ReportEvents.PageSelectedEvent(currentPage));
    }

    @Override
    public void pauseImageLoading() {
    	ImageLoader.getInstance().setEnabled(false);
    }

}
