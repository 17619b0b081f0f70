package com.baidu.vrbrowser.appmodel.model.imageloader;

/**
 * One page of the welcome pager: an image (a resource) or a video (a url), flat or panoramic.
 */
public class WelcomePageCell {

    public enum WelcomePageType {
        kTypeNormalImage,
        kTypeGIFImage,
        kTypePanoramicImage,
        kTypeNormalVideo,
        kTypePanoramicVideo
    }

    private final WelcomePageType type;
    private final int resId;
    private final String url;

    public WelcomePageCell(WelcomePageType type, int resId, String url) {
        this.type = type;
        this.resId = resId;
        this.url = url;
    }

    public WelcomePageType getType() {
        return type;
    }

    public int getResId() {
        return resId;
    }

    public String getUrl() {
        return url;
    }
}
