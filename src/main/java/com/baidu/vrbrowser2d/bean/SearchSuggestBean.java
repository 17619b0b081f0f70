/*
 * Holds three lists of suggestion results, sites under link, apps under app and videos under
 * movie, each set and read through plain accessors.
 */
package com.baidu.vrbrowser2d.bean;

import java.util.List;

/**
 * Search suggest bean
 */

public class SearchSuggestBean {
    /**
     * Fields are package-private, so code in this package can reach them without the accessors;
     * all three start null.
     */
    List<SiteBean> link;
    List<AppDetailBean> app;
    List<VideoDetailBean> movie;

    public List<AppDetailBean> getApp() {
        return app;
    }

    public List<SiteBean> getLink() {
        return link;
    }

    public List<VideoDetailBean> getMovie() {
        return movie;
    }

    public void setApp(List<AppDetailBean> app) {
        this.app = app;
    }

    public void setLink(List<SiteBean> link) {
        this.link = link;
    }

    public void setMovie(List<VideoDetailBean> movie) {
        this.movie = movie;
    }
}
