package com.baidu.vrbrowser.common.bean.feed;

/**
 * One ad of an AdCarouselBean.
 */
public class AdItemBean {
    private int id;
    private String resourceId;
    private int resourceType;
    private String title;
    private String url;
    private String thumbnail;

    public int getId() {
        return id;
    }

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
