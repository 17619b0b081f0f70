package com.baidu.vrbrowser.download.downloadmanager;

import android.widget.ImageView;

import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.cache.DiskCache;
import com.vincestyling.netroid.image.NetworkImageView;
import com.vincestyling.netroid.toolbox.FileDownloader;
import com.vincestyling.netroid.toolbox.ImageLoader;

/**
 * The app's one Netroid set-up: the request queue, the image loader and the file downloader that
 * the download manager creates, and shortcuts to them. Until init and the setters ran, requests
 * and images are dropped.
 */
public class Netroid {
    private static RequestQueue sRequestQueue;
    private static ImageLoader sImageLoader;
    private static FileDownloader sFileDownloader;

    public static synchronized void init(DiskCache diskCache, int threadPoolSize) {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
        }
        sRequestQueue = new RequestQueue(threadPoolSize, diskCache);
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }

    public static void setImageLoader(SelfImageLoader imageLoader) {
        sImageLoader = imageLoader;
    }

    public static void setFileDownloder(FileDownloader fileDownloader) {
        sFileDownloader = fileDownloader;
    }

    public static FileDownloader getFileDownloader() {
        return sFileDownloader;
    }

    public static <T> Request<T> add(Request<T> request) {
        if (sRequestQueue == null) {
            return request;
        }
        return sRequestQueue.add(request);
    }

    /**
     * Cancels the requests that carry this tag.
     */
    public static void cancelRequest(Object tag) {
        if (sRequestQueue != null) {
            sRequestQueue.cancelAll(tag);
        }
    }

    public static void displayImage(String url, ImageView imageView) {
        displayImage(url, imageView, 0, 0);
    }

    /**
     * Shows the default image while loading and the error image when the load fails; 0 leaves the
     * view as it is.
     */
    public static void displayImage(String url, ImageView imageView, int defaultImageResId, int errorImageResId) {
        if (sImageLoader != null) {
            sImageLoader.get(url, ImageLoader.getImageListener(imageView, defaultImageResId, errorImageResId));
        }
    }

    public static void displayImage(String url, NetworkImageView imageView) {
        if (sImageLoader != null) {
            imageView.setImageUrl(url, sImageLoader);
        }
    }

    public static void displayImage(String url, NetworkImageView imageView, int defaultImageResId, int errorImageResId) {
        imageView.setDefaultImageResId(defaultImageResId);
        imageView.setErrorImageResId(errorImageResId);
        displayImage(url, imageView);
    }

    /**
     * Stops the queue; the loaders go with it.
     */
    public static synchronized void destroy() {
        if (sRequestQueue != null) {
            sRequestQueue.stop();
            sRequestQueue = null;
        }
        sImageLoader = null;
        sFileDownloader = null;
    }
}
