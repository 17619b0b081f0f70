package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 6: an album of items; url opens the whole album.
 */
public class AlbumFeed extends Feed {
    private int from;
    private String resourceId;
    private int resourceType;
    private String url;
    private List<AlbumItemBean> list;

    public AlbumFeed() {
        eType = FeedType.ALBUM;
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

    public List<AlbumItemBean> getList() {
        return list;
    }

    /**
     * One item of the album.
     */
    public static class AlbumItemBean {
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
