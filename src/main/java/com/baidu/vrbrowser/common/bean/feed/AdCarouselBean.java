/*
 * Carousel of ads whose no-arg constructor marks it as a BANNER feed; from and list come from the
 * JSON.
 */
package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 4: a carousel of ads.
 */
public class AdCarouselBean extends Feed {
    private int from;
    private List<AdItemBean> list;

    public AdCarouselBean() {
        eType = FeedType.BANNER;
    }

    public int getFrom() {
        return from;
    }

    public List<AdItemBean> getList() {
        return list;
    }
}
