// Stand-in for the Netroid HTTP library (not served): memory cache of decoded images, least recently used dropped past the byte limit.
package com.vincestyling.netroid.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.vincestyling.netroid.toolbox.ImageLoader;

public class BitmapImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapImageCache(int maxSizeInBytes) {
        super(maxSizeInBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String key) {
        return get(key);
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap) {
        put(key, bitmap);
    }
}
