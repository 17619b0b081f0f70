package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 3: a topic with title, description, cover and its videos.
 */
public class TopicFeedBean extends Feed {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private String title;
    private String desc;
    private String thumbnail;
    private List<TopicItemBean> list;

    public TopicFeedBean() {
        eType = FeedType.TOPIC_FEED;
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
    public static class TopicItemBean {
        private int id;
        private String resourceId;
        private int resourceType;
        private String title;
        private String url;
        private String thumbnail;

        public int getId() {
            return id;
        }

        public String getResourceId() {
            return resourceId;
        }

        public int getResourceType() {
            return resourceType;
        }

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }
}
