/*
 * Statistics event for home page actions, where msgType names the action. Each constructor fills
 * only the fields its action reports, leaving the rest null or 0. The getters just read them, so a
 * consumer must know from msgType which fields hold data. For example, a banner click built with
 * the four-argument constructor has title, url and bannerType set, but videoId 0 and moduleId 0.
 */
package com.baidu.vrbrowser2d.events;

public class HomePageStatisticEvent {

    public static final int MSG_TYPE_ENTER_PAGE = 1;
    public static final int MSG_TYPE_HOT_VIDEO_CLICK = 2;
    public static final int MSG_TYPE_MORE_VIDEOS_CLICK = 3;
    public static final int MSG_TYPE_HOT_APP_CLICK = 4;
    public static final int MSG_TYPE_MORE_APPS_CLICK = 5;
    public static final int MSG_TYPE_NAVI_SITE_CLICK = 6;
    // click display all button
    public static final int MSG_TYPE_DISPLAY_ALL_CLICK = 7;
    // click home page module item
    public static final int MSG_TYPE_MODULE_ITEM_CLICK = 8;
    // click home page banner
    public static final int MSG_TYPE_BANNER_CLICK = 9;

    private final static String TAG = "HomePageStatisticEvent";

    private int msgType = MSG_TYPE_ENTER_PAGE;

    private String naviSite;
    private String title;
    private int moduleId; // content group id
    private int videoId;
    private String subject; // content group name
    private int modulePos;
    private String url;
    private int bannerType; // banner group index

    // gen an entity for 2d vr enter page
    public HomePageStatisticEvent(int type) {
        this.msgType = type;
    }

    // gen an entity for specified video item
    public HomePageStatisticEvent(int msgType, String videoTitle, int videoId) {
        this.msgType = msgType;
        this.title = videoTitle;
        this.videoId = videoId;
    }

    // entity for banner item
    public HomePageStatisticEvent(int msgType, String title, String url, int bannerType) {
        this.msgType = msgType;
        this.title = title;
        this.url = url;
        this.bannerType = bannerType;
    }

    /**
     * Banner variant that also records a video id; all other fields match the four-argument banner
     * constructor.
     */
    public HomePageStatisticEvent(int msgType, String title, String url, int bannerType, int videoId) {
        this.msgType = msgType;
        this.title = title;
        this.url = url;
        this.bannerType = bannerType;
        this.videoId = videoId;
    }

    // url of navi site item
    public HomePageStatisticEvent(int msgType, String naviUrl) {
        // The URL goes to naviSite, not url, so getUrl stays null for navi site clicks and
        // getNaviSite must be read instead.
        this.naviSite = naviUrl;
        this.msgType = msgType;
    }

    // common item
    public HomePageStatisticEvent(int msgType, String title, int videoId, int moduleId, int modulePos, String subject) {
        // Parameter order is title, videoId, moduleId, modulePos, subject; overloads are told
        // apart only by parameter types, so swapping an int for a String can select a different
        // constructor.
        this.msgType = msgType;
        this.videoId = videoId;
        this.title = title;
        this.modulePos = modulePos;
        this.moduleId = moduleId;
        this.subject = subject;
    }

    // recmmend group
    public HomePageStatisticEvent(int msgType, String title, int moduleId, String subject) {
        // Sets no videoId or modulePos, so both read as 0 for group events.
        this.msgType = msgType;
        this.title = title; // video list title
        this.moduleId = moduleId;
        this.subject = subject;
    }

    public int getMsgType() {
        return msgType;
    }
    public String getTitle() {
        return title;
    }
    public int getVideoId() {
        return videoId;
    }
    public String getNaviSite() {
        return naviSite;
    }
    public String getSubject() {
        return subject;
    }
    public int getModuleId() {
        return moduleId;
    }
    public String getUrl() {
        return url;
    }
    public int getModulePos() {
        return modulePos;
    }
    public int getBannerType() {
        return bannerType;
    }
}
