package com.baidu.vrbrowser.common.bean.feed;

/**
 * Feed type 1: a single card with thumbnail, label, title and an optional mask text and link.
 */
public class CardFeedBean extends ResourceFeed {
    private String title;
    private String thumbnail;
    private String label;
    private String maskDesc;
    private String maskUrl;

    public CardFeedBean() {
        eType = FeedType.NORMAL;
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

    public String getMaskDesc() {
        return maskDesc;
    }

    public String getMaskUrl() {
        return maskUrl;
    }
}
