package com.baidu.vrbrowser.common.bean.feed;

/**
 * Feed type 1 in the BaseFeedBean list: one item with thumbnail, label and title.
 */
public class NormalFeedBean extends BaseFeedBean {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private String title;
    private String thumbnail;
    private String label;

    public NormalFeedBean() {
        eType = FeedType.NORMAL;
    }

    public int getFrom() {
        return from;
    }

    public String getResourceId() {
        return resourceId;
    }

    public int getResourceType() {
        return resourceType;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getLabel() {
        return label;
    }
}
