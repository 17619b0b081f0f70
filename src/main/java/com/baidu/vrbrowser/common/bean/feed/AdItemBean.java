package com.baidu.vrbrowser.common.bean.feed;

/**
 * One ad of an AdCarouselBean.
 */
public class AdItemBean extends FeedItemBean {
    private int id;

    public int getId() {
        return id;
    }
}
