package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 4 in the BaseFeedBean list: a banner of image ads.
 */
public class BannerFeedBean extends BaseFeedBean {
    private int from;
    private List<ImageAdBean> list;

    public BannerFeedBean() {
        eType = FeedType.BANNER;
    }

    public int getFrom() {
        return from;
    }

    public List<ImageAdBean> getList() {
        return list;
    }
}
