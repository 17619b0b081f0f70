/*
 * Pairs each feed kind with a numeric code and the Feed subclass that holds it. The codes are not
 * in declaration order and LIVE uses 99, so ordinal() does not equal the code. DEFAULT, 1024, maps
 * to the abstract Feed base.
 */
package com.baidu.vrbrowser.common.bean.feed;

public enum FeedType {
    NORMAL(1, CardFeedBean.class),
    /**Banner，轮播图**/
    BANNER(4, AdCarouselBean.class),
    TOPIC_FEED(3, TopicFeedBean.class),
    HORIZONTAL_FEED(2, HorizonFeedBean.class),
    LIVE(99, LiveFeed.class),
    PANORAMA(5, FeedBean.class),
    ALBUM(6, AlbumFeed.class),

    /**默认类型**/
    DEFAULT(1024, Feed.class);

    private int type;
    private Class<? extends Feed> feedClass;

    private FeedType(int type, Class<? extends Feed> clazz) {
        this.type = type;
        this.feedClass = clazz;
    }

    public final int getType() {
        return type;
    }

    public Class<? extends Feed> getFeedClass() {
        return feedClass;
    }
}
