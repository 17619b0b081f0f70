package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 2: a titled horizontal list; url opens the whole list.
 */
public class HorizonFeedBean extends ResourceFeed {
    private String title;
    private List<HorizonItemBean> list;

    public HorizonFeedBean() {
        eType = FeedType.HORIZONTAL_FEED;
    }

    public String getTitle() {
        return title;
    }

    public List<HorizonItemBean> getList() {
        return list;
    }

    /**
     * One entry of the horizontal list.
     */
    public static class HorizonItemBean extends FeedItemBean {
    }
}
