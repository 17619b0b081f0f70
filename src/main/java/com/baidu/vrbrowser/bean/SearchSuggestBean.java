/*
 * Groups search suggestions into three lists, links, apps and movies, each of which stays null
 * until its setter runs.
 */
package com.baidu.vrbrowser.bean;

import java.util.List;

public class SearchSuggestBean {

    /**
     * The fields are package-private, so classes in this package can read them directly.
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
