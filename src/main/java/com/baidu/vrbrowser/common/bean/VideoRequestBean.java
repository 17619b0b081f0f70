/*
 * Carries the inputs for a video request: the chosen VideoDetailBean plus tag, name, page and sort
 * values. Each field is a plain stored value with no validation. setVideoDetailBean copies nothing
 * from the bean, so the bean's own sortId stays separate from this one.
 */
package com.baidu.vrbrowser.common.bean;

public class VideoRequestBean {
    /**
     * When a setter is never called, the defaults are pageFrom 1, feedId -1 and sortId 0, with the
     * strings and the detail bean left null.
     */
    private VideoDetailBean videoDetailBean;
    private String strVideoTag = null;
    private String videoName = null;
    private int pageFrom = 1;
    private String pageExtent = null;
    private int feedId = -1;
    private int sortId = 0;

    public VideoRequestBean() {
    }

    // ---- VideoDetailBean
    public void setVideoDetailBean(VideoDetailBean videoDetailBean) {
        this.videoDetailBean = videoDetailBean;
    }

    public VideoDetailBean getVideoDetailBean() {
        return this.videoDetailBean;
    }

    // ---- StrVideoTag
    public void setStrVideoTag(final String tag) {
        this.strVideoTag = tag;
    }

    public String getStrVideoTag() {
        return this.strVideoTag;
    }

    // ---- VideoName
    public void setVideoName(final String videoName) {
        this.videoName = videoName;
    }

    public String getVideoName() {
        return this.videoName;
    }

    // ---- PageExtent
    public void setPageExtent(String pageExtent) {
        this.pageExtent = pageExtent;
    }

    public String getPageExtent() {
        return pageExtent;
    }

    // ---- PageFrom
    public void setPageFrom(int pageFromIndex) {
        this.pageFrom = pageFromIndex;
    }

    public int getPageFrom() {
        return pageFrom;
    }

    // ---- FeedId
    public void setFeedId(int feedId) {
        this.feedId = feedId;
    }

    public int getFeedId() {
        return feedId;
    }

    // ---- SortId
    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public int getSortId() {
        return sortId;
    }
}
