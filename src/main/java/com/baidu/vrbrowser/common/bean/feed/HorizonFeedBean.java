package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 2: a titled horizontal list; url opens the whole list.
 */
public class HorizonFeedBean extends Feed {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private String title;
    private List<HorizonItemBean> list;

    public HorizonFeedBean() {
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

    public List<HorizonItemBean> getList() {
        return list;
    }

    /**
     * One entry of the horizontal list.
     */
    public static class HorizonItemBean {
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
