package com.baidu.vrbrowser.appmodel.model.imageloader;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the start-up image that ImageLoaderTask decodes to its listeners: the models added with
 * addListener and the page set with setListener. While disabled it hands on nothing.
 */
public class ImageLoader implements ImageLoaderTask.ImageLoaderTaskObserver {

    public interface ImageLoadListener {
        void onImageLoaded(Bitmap bm);
    }

    private static ImageLoader instance = null;

    private final List<ImageLoadListener> listeners = new ArrayList<>();
    private ImageLoadListener pageListener = null;
    private boolean enabled = true;

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
            ImageLoaderTask.getInstance().attachObserver(instance);
        }
        return instance;
    }

    public synchronized void addListener(ImageLoadListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(ImageLoadListener listener) {
        listeners.remove(listener);
    }

    /**
     * The page waiting for the image; it replaces the page set before.
     */
    public synchronized void setListener(ImageLoadListener listener) {
        pageListener = listener;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * The decoded image, or null while none is ready or while disabled.
     */
    public Bitmap getBitmap() {
        return enabled ? ImageLoaderTask.getInstance().getBp() : null;
    }

    /**
     * Drops the decoded image and the page listener; the models stay listening for a later load.
     */
    public synchronized void release() {
        pageListener = null;
        ImageLoaderTask.getInstance().release();
        ImageLoaderTask.getInstance().attachObserver(this);
    }

    @Override
    public void loaderFinish(Bitmap bp) {
        List<ImageLoadListener> targets;
        synchronized (this) {
            if (!enabled) {
                return;
            }
            targets = new ArrayList<>(listeners);
            if (pageListener != null) {
                targets.add(pageListener);
            }
        }
        for (ImageLoadListener listener : targets) {
            listener.onImageLoaded(bp);
        }
    }
}
