package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 2 in the BaseFeedBean list: a titled horizontal list.
 */
public class HorizontalFeedBean extends BaseFeedBean {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private String title;
    private List<ListBean> list;

    public HorizontalFeedBean() {
        eType = FeedType.HORIZONTAL_FEED;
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

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One entry of the horizontal list.
     */
    public static class ListBean {
        private String resourceId;
        private int resourceType;
        private String title;
        private String url;
        private String thumbnail;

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
