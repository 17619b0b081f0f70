package com.baidu.vrbrowser.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitMapUtils {
    /**
     * Share thumbnails must stay within 32 KB.
     */
    private static final int MAX_THUMB_BYTES = 32 * 1024;

    /**
     * Re-encodes the bitmap as JPEG, lowering the quality until it fits in 32 KB (or the quality
     * reaches 10), and returns the decoded result; null for a null bitmap.
     */
    public static Bitmap imageCompress(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_THUMB_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }
}
