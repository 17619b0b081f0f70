package com.baidu.vrbrowser.common.bean.feed;

/**
 * One item in a feed's list: a resource with its title, link and picture.
 */
public class FeedItemBean {
    private String resourceId;
    private int resourceType;
    private String title;
    private String url;
    private String thumbnail;

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
