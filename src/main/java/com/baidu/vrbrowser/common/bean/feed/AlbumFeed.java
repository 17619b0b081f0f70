package com.baidu.vrbrowser.common.bean.feed;

import java.util.List;

/**
 * Feed type 6: an album of items; url opens the whole album.
 */
public class AlbumFeed extends ResourceFeed {
    private List<AlbumItemBean> list;

    public AlbumFeed() {
        eType = FeedType.ALBUM;
    }

    public List<AlbumItemBean> getList() {
        return list;
    }

    /**
     * One item of the album.
     */
    public static class AlbumItemBean extends FeedItemBean {
    }
}
