package com.baidu.vrbrowser2d.ui.feeds.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.baidu.vrbrowser.utils.threadmanager.ThreadPoolService;

/**
 * Decodes a downloaded panorama file off the main thread and hands the bitmap back on the main
 * thread. The last bitmap is kept until release.
 */
public class PanoramaImageLoader {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile String mImagePath;
    private Bitmap mBitmap;
    private boolean mReleased;

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    /**
     * Nothing is delivered when no path is set, the file can't be decoded, or release came first.
     */
    public void loadBitmap(final BitmapReadyCallback callback) {
        final String path = mImagePath;
        if (path == null || path.isEmpty()) {
            return;
        }
        ThreadPoolService.execute(ThreadPoolService.ThreadType.kFileRead, new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    return;
                }
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mReleased) {
                            bitmap.recycle();
                            return;
                        }
                        mBitmap = bitmap;
                        callback.onBitmapReady(bitmap);
                    }
                });
            }
        });
    }

    public void release() {
        mReleased = true;
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    public static abstract class BitmapReadyCallback {
        public abstract void onBitmapReady(Bitmap bitmap);
    }
}
