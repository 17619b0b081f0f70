package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 3: a topic with title, description, cover and its videos.
 */
public class TopicFeedBean extends ResourceFeed {
    private String title;
    private String desc;
    private String thumbnail;
    private List<TopicItemBean> list;

    public TopicFeedBean() {
        eType = FeedType.TOPIC_FEED;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<TopicItemBean> getList() {
        return list;
    }

    /**
     * One video of the topic.
     */
    public static class TopicItemBean extends FeedItemBean {
        private int id;

        public int getId() {
            return id;
        }
    }
}
