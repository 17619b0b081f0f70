/*
 * Groups search suggestions into three lists of apps, links and movies, each stored by reference
 * through its setter and null until set.
 */
package com.baidu.vrbrowser.common.bean;

import java.util.List;

public class SearchSuggestBean {

    List<AppDetailBean> app;
    List<SiteBean> link;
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
