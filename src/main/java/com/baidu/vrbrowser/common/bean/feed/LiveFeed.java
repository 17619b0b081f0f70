package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 99: live shows; url opens the whole list.
 */
public class LiveFeed extends Feed {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private List<LiveItemBean> list;

    public LiveFeed() {
        eType = FeedType.LIVE;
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

    public List<LiveItemBean> getList() {
        return list;
    }

    /**
     * One live show: its picture, link, host and audience.
     */
    public static class LiveItemBean {
        private String resourceId;
        private int resourceType;
        private String title;
        private String url;
        private String thumbnail;
        private String hostName;
        private int watchCount;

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

        public String getHostName() {
            return hostName;
        }

        public int getWatchCount() {
            return watchCount;
        }
    }
}
