package com.baidu.vrbrowser.download.downloadmanager;

import android.content.ContentResolver;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.cache.BitmapImageCache;
import com.vincestyling.netroid.request.ImageRequest;
import com.vincestyling.netroid.toolbox.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Image loader of the app: web images come over the network, while images inside the app
 * ("file:///android_asset/..." and "android.resource://<package>/<id>") and local files (a path,
 * or "file://...") are read on the queue's threads without it.
 */
public class SelfImageLoader extends ImageLoader {
    private static final String ASSET_PREFIX = "file:///android_asset/";
    private static final String FILE_PREFIX = "file://";

    private final Resources resources;
    private final AssetManager assetManager;

    public SelfImageLoader(RequestQueue requestQueue, BitmapImageCache cache, Resources resources, AssetManager assetManager) {
        super(requestQueue, cache);
        this.resources = resources;
        this.assetManager = assetManager;
    }

    @Override
    protected Request<Bitmap> makeImageRequest(String requestUrl, Listener<Bitmap> listener, int maxWidth, int maxHeight) {
        if (requestUrl.startsWith(ASSET_PREFIX) || requestUrl.startsWith(FILE_PREFIX)
                || requestUrl.startsWith("/") || requestUrl.startsWith(ContentResolver.SCHEME_ANDROID_RESOURCE + "://")) {
            return new LocalImageRequest(requestUrl, listener, maxWidth, maxHeight);
        }
        return super.makeImageRequest(requestUrl, listener, maxWidth, maxHeight);
    }

    private class LocalImageRequest extends ImageRequest {

        LocalImageRequest(String url, Listener<Bitmap> listener, int maxWidth, int maxHeight) {
            // RGB_565 uses half the memory of ARGB_8888 but has no alpha, so transparent local
            // images come out opaque.
            super(url, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
        }

        @Override
        protected Bitmap perform() throws NetroidError {
            try {
                // Catching Exception also wraps a missing asset or file, and a
                // NumberFormatException from a non-numeric resource id, in NetroidError.
                return parseResponse(read(open(getUrl())));
            } catch (Exception e) {
                throw new NetroidError(e);
            }
        }

        private InputStream open(String url) throws IOException {
            if (url.startsWith(ASSET_PREFIX)) {
                return assetManager.open(url.substring(ASSET_PREFIX.length()));
            }
            if (url.startsWith(FILE_PREFIX)) {
                return new FileInputStream(url.substring(FILE_PREFIX.length()));
            }
            if (url.startsWith("/")) {
                return new FileInputStream(url);
            }
            int resId = Integer.parseInt(Uri.parse(url).getLastPathSegment());
            return resources.openRawResource(resId);
        }

        private byte[] read(InputStream in) throws IOException {
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                // Reads in 8 KB chunks until the end of the stream, so an empty source gives an
                // empty array.
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                // Closing in finally releases the stream even when a read throws.
                in.close();
            }
        }
    }
}
