// Stand-in for the Weibo share SDK (not served): what a Weibo message shows.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class BaseMediaObject {
    public String title;
    public String description;
    public String actionUrl;
    public String identify;
    public Bitmap thumbImage;

    public void setThumbImage(Bitmap thumb) {
        thumbImage = thumb;
    }
}
