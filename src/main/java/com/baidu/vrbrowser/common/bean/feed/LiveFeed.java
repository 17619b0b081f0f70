package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 99: live shows; url opens the whole list.
 */
public class LiveFeed extends ResourceFeed {
    private List<LiveItemBean> list;

    public LiveFeed() {
        eType = FeedType.LIVE;
    }

    public List<LiveItemBean> getList() {
        return list;
    }

    /**
     * One live show: its picture, link, host and audience.
     */
    public static class LiveItemBean extends FeedItemBean {
        private String hostName;
        private int watchCount;

        public String getHostName() {
            return hostName;
        }

        public int getWatchCount() {
            return watchCount;
        }
    }
}
