// Stand-in for the Netroid HTTP library (not served): loads images through the queue once per URL and size, kept in a memory cache.
package com.vincestyling.netroid.toolbox;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.vincestyling.netroid.Listener;
import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.Request;
import com.vincestyling.netroid.RequestQueue;
import com.vincestyling.netroid.request.ImageRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageLoader {

    public interface ImageCache {
        Bitmap getBitmap(String key);

        void putBitmap(String key, Bitmap bitmap);
    }

    /** Called on the main looper; isImmediate is true when the image came from memory during get(). */
    public interface ImageListener {
        void onSuccess(ImageContainer response, boolean isImmediate);

        void onError(NetroidError error);
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;
    private final Map<String, List<ImageContainer>> inFlight = new HashMap<>();
    private final Map<String, Request<Bitmap>> requests = new HashMap<>();

    public ImageLoader(RequestQueue requestQueue, ImageCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    /** Shows the default image while loading, the loaded one after, and the error image on failure; 0 leaves the view as it is. */
    public static ImageListener getImageListener(final ImageView view, final int defaultImageResId, final int errorImageResId) {
        return new ImageListener() {
            @Override
            public void onSuccess(ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    view.setImageBitmap(response.getBitmap());
                } else if (defaultImageResId != 0) {
                    view.setImageResource(defaultImageResId);
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageResId != 0) {
                    view.setImageResource(errorImageResId);
                }
            }
        };
    }

    public ImageContainer get(String requestUrl, ImageListener listener) {
        return get(requestUrl, listener, 0, 0);
    }

    /** Must be called on the main looper. */
    public ImageContainer get(String requestUrl, ImageListener listener, int maxWidth, int maxHeight) {
        // Calls from threads other than the main looper are not refused in this stub, unlike
        // Netroid, which follows Volley and throws IllegalStateException for them.
        final String key = maxWidth + "x" + maxHeight + ":" + requestUrl;
        Bitmap cached = cache.getBitmap(key);
        if (cached != null) {
            ImageContainer container = new ImageContainer(cached, requestUrl, key, null);
            listener.onSuccess(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, requestUrl, key, listener);
        listener.onSuccess(container, true);
        List<ImageContainer> waiting = inFlight.get(key);
        if (waiting != null) {
            waiting.add(container);
            return container;
        }
        waiting = new ArrayList<>();
        waiting.add(container);
        inFlight.put(key, waiting);
        Request<Bitmap> request = makeImageRequest(requestUrl, new Listener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap response) {
                cache.putBitmap(key, response);
                requests.remove(key);
                List<ImageContainer> done = inFlight.remove(key);
                if (done != null) {
                    for (ImageContainer each : done) {
                        each.bitmap = response;
                        each.listener.onSuccess(each, false);
                    }
                }
            }

            @Override
            public void onError(NetroidError error) {
                requests.remove(key);
                List<ImageContainer> done = inFlight.remove(key);
                if (done != null) {
                    for (ImageContainer each : done) {
                        each.listener.onError(error);
                    }
                }
            }
        }, maxWidth, maxHeight);
        requests.put(key, request);
        requestQueue.add(request);
        return container;
    }

    /** The request that fetches one image; a subclass may read other sources. */
    protected Request<Bitmap> makeImageRequest(String requestUrl, Listener<Bitmap> listener, int maxWidth, int maxHeight) {
        return new ImageRequest(requestUrl, listener, maxWidth, maxHeight, Bitmap.Config.RGB_565);
    }

    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private final String key;
        private final ImageListener listener;

        ImageContainer(Bitmap bitmap, String requestUrl, String key, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.key = key;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** Stops this container's callbacks; the request itself is canceled once nobody waits for it. */
        public void cancelRequest() {
            List<ImageContainer> waiting = inFlight.get(key);
            if (waiting != null && waiting.remove(this) && waiting.isEmpty()) {
                inFlight.remove(key);
                Request<Bitmap> request = requests.remove(key);
                if (request != null) {
                    request.cancel();
                }
            }
        }
    }
}
