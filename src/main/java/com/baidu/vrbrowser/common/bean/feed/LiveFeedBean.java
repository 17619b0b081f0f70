package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 99 in the BaseFeedBean list: live shows.
 */
public class LiveFeedBean extends BaseFeedBean {
    private List<ListBean> list;

    public LiveFeedBean() {
        eType = FeedType.LIVE;
    }

    public List<ListBean> getList() {
        return list;
    }

    /**
     * One live show: its picture, host and audience.
     */
    public static class ListBean {
        private String thumbnail;
        private String hostName;
        private int watchCount;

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
