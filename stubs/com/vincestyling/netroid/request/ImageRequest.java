// Stand-in for the Netroid HTTP library (not served): GET request decoding the answer to a bitmap no larger than asked.
package com.vincestyling.netroid.request;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.Request;

public class ImageRequest extends Request<Bitmap> {

    private final int maxWidth;
    private final int maxHeight;
    private final Bitmap.Config config;

    /** A max of 0 leaves that side unbounded. */
    public ImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config config) {
        super(Method.GET, url, listener);
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.config = config;
    }

    @Override
    protected Bitmap parseResponse(byte[] data) throws Exception {
        return decode(data, maxWidth, maxHeight, config);
    }

    /** Decodes with the largest power-of-two sample size that still covers the bounds. */
    public static Bitmap decode(byte[] data, int maxWidth, int maxHeight, Bitmap.Config config) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, options);
        int sample = 1;
        while ((maxWidth > 0 || maxHeight > 0)
                && (maxWidth == 0 || options.outWidth / (sample * 2) >= maxWidth)
                && (maxHeight == 0 || options.outHeight / (sample * 2) >= maxHeight)) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = config;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        if (bitmap == null) {
            throw new Exception("image cannot be decoded");
        }
        return bitmap;
    }
}
