// Stand-in for the Netroid HTTP library (not served): ImageView that shows the image at a URL through an ImageLoader.
package com.vincestyling.netroid.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vincestyling.netroid.NetroidError;
import com.vincestyling.netroid.toolbox.ImageLoader;

public class NetworkImageView extends ImageView {

    private int defaultImageId;
    private int errorImageId;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
    }

    public void setErrorImageResId(int errorImage) {
        errorImageId = errorImage;
    }

    /** Starts loading the URL, dropping a load for an earlier URL; an empty URL shows the default image. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            if (TextUtils.equals(url, imageContainer.getRequestUrl()) && imageContainer.getBitmap() != null) {
                return;
            }
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        if (TextUtils.isEmpty(url)) {
            showDefault();
            return;
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onSuccess(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else {
                    showDefault();
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (errorImageId != 0) {
                    setImageResource(errorImageId);
                }
            }
        }, 0, 0);
    }

    private void showDefault() {
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}
