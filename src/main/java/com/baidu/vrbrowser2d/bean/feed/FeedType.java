/*
 * Enumerates feed kinds, pairing each with a numeric type code and the BaseFeedBean subclass that
 * represents it. Declaration order differs from code order, so ordinal() is not getType(): NORMAL
 * is ordinal 0 with type 1.
 */
package com.baidu.vrbrowser2d.bean.feed;

/**
 * Feed type
 */

public enum FeedType {
    NORMAL(1, NormalFeedBean.class),
    BANNER(4, BannerFeedBean.class),
    TOPIC_FEED(3, TopicFeedBean.class),
    HORIZONTAL_FEED(2, HorizontalFeedBean.class),
    LIVE(99, LiveFeedBean.class);

    private int type;
    private Class<? extends BaseFeedBean> feedClass;

    /**
     * Codes run 1 to 4 plus 99 for LIVE and are not checked for duplicates.
     */
    FeedType(int type, Class<? extends BaseFeedBean> clazz) {
        this.type = type;
        this.feedClass = clazz;
    }

    public final int getType() {
        return type;
    }

    public Class<? extends BaseFeedBean> getFeedClass() {
        return feedClass;
    }
}
