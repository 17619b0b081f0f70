/*
 * Holds shared constants for reporting and navigation. These are integer codes for where an
 * activity, video page or search page was opened from, plus string keys for those codes and for
 * push messages, player types and topic fields. The three source groups reuse the same small
 * integers, so a code means something only together with its key: ACTIVITY_FROM, PAGE_FROM or
 * SEARCH_FROM.
 */
package com.baidu.vrbrowser2d.ui;

import com.baidu.sw.library.app.BaseApplication;

public class ReportConst {
    /**
     * -1 lies outside the 1 to 7 range used by the source codes below.
     */
    public static final int INT_VAL_DEFAULT = -1;

    /**
     * 在主页按钮上上报使用
     */
    public static final int ACTIVITY_FROM_HOME = 1;
    public static final int ACTIVITY_FROM_HOME_HOT_RECOMMEND = 2;
    public static final int ACTIVITY_FROM_HOME_FILM = 3;
    public static final int ACTIVITY_FROM_SEARCH = 4;
    public static final int ACTIVITY_FROM_VIDEO_VR = 5;
    public static final int ACTIVITY_FROM_VIDEO_3D = 6;

    /**
     * 在视频播放页面上上报使用
     */
    public static final int PAGE_FROM_HOME = 1;
    public static final int PAGE_FROM_HOME_HOT_VIDEO = 2;
    public static final int PAGE_FROM_HOME_FILM = 3;
    public static final int PAGE_FROM_SEARCH = 4;
    public static final int PAGE_FROM_VIDEO_VR = 5;
    public static final int PAGE_FROM_VIDEO_3D = 6;
    /**
     * Code 7 exists only in the page group; the activity group stops at 6.
     */
    public static final int PAGE_FROM_BRAND_TYPE = 7; //品牌专区&分类专区

    /**
     * 在搜索页面上报时使用
     */
    public static final int SEARCH_FROM_HOME = 1;
    public static final int SEARCH_FROM_VIDEO = 2;
    public static final int SEARCH_FROM_APP = 3;

    public static final String MAIN_SCENE = "MainScene";
    public static final String BAIDU_CLOUD_API_KEY = "api_key";

    public static final String PUSH_MSG_TYPE = "pushMsgType";
    /**
     * Values for the PUSH_MSG_TYPE key.
     */
    public static final int PUSH_MSG_TYPE_START_ACTIVITY = 0;
    public static final int PUSH_MSG_TYPE_NAVIGATE_URL = 1;
    public static final String PUSH_DEST_ACTIVITY = "destActivity";
    public static final String PUSH_NAVI_URL = "pushNavigationUrl";

    /**
     * 上报通用参数
     */
    public static final String ACTIVITY_FROM = "activityFrom";
    public static final String PAGE_FROM = "pageFrom";
    public static final String SEARCH_FROM = "searchFrom";

    public static final String APP_ID = "appId";
    public static final String PARAM = "param";
    public static final String SCENE = "scene";
    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_ID_LIST = "videoIdList";
    public static final String VIEW_URL = "viewUrl";

    public static final String START_FROM_3D = "startFrom3D";

    public static final String VIDEO_TYPE_XBASE_URL_MOVIE_NORMAL = "XBASE_URL_MOVIE_NORMAL"; //普通视频，mp4/m3u8
    public static final String VIDEO_TYPE_XBASE_URL_GALLERY = "XBASE_URL_GALLERY"; //图集播放器
    public static final String VIDEO_TYPE_XBASE_URL_ZHIBO = "XBASE_URL_ZHIBO"; //直播播放器

    /**
     * Built once when the class is initialized, so the CUID is read from BaseApplication at that
     * moment; for an encoded CUID of abc the result is ?cuid=abc, and a later change is not picked
     * up.
     */
    public static final String QUERY_WITH_CUID = "?cuid=" + BaseApplication.getEncodedCUID();

    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_TITLE = "topic_title";
    public static final String TOPIC_SUBJECT = "topic_subject";
    public static final String TOPIC_DATA = "data";
}
