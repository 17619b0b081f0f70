package com.baidu.vrbrowser.common.bean;

import java.util.List;

/**
 * A topic from api/v1/feed/feed_detail/{id}: its title and its videos.
 */
public class TopicDetailBean {
    private String title;
    private List<VideoDetailBean> detailList;

    public String getTitle() {
        return title;
    }

    public List<VideoDetailBean> getDetailList() {
        return detailList;
    }
}
