/*
 * Holds the names of report parameters as String keys, together with the int codes sent as their
 * values and one prebuilt query string. Almost every member is a compile-time constant, so its
 * value is copied into calling classes when they compile, and a change here needs those callers
 * rebuilt. QUERY_WITH_CUID is the one member read at run time.
 */
package com.baidu.vrbrowser.report.constant;

import com.baidu.sw.library.app.BaseApplication;

/**
 * Define constant const char value for report
 */
public class ReportConst {
    //Special Vars
    public static final int INT_VAL_DEFAULT = -1;
    /**
     * Not a compile-time constant, so it is built once, when the class is first initialized, from
     * BaseApplication.getEncodedCUID(). The result is "?cuid=" followed by that value, and it
     * stays fixed afterwards, so a later change to the CUID is not seen here.
     */
    public static final String QUERY_WITH_CUID = "?cuid=" + BaseApplication.getEncodedCUID();
    public static final String APP_ID = "appId";
    public static final String SCENE = "scene";
    public static final String MAIN_SCENE = "MainScene";
    public static final String PUSH_NAVI_URL = "pushNavigationUrl";
    public static final String PARAM = "param";
    public static final String VIEW_URL = "viewUrl";
    public static final String BAIDU_CLOUD_API_KEY = "api_key";

    public static final String PAGE_FROM  = "pageFrom";
    /**
     * PAGE_FROM codes run from 1 to 7. Values 1 to 6 equal the ACTIVITY_FROM codes with the same
     * suffix, so a bare number does not show which key it belongs to.
     */
    public static final int PAGE_FROM_HOME = 1;
    public static final int PAGE_FROM_HOME_HOT_VIDEO = 2;
    public static final int PAGE_FROM_HOME_FILM = 3;
    public static final int PAGE_FROM_SEARCH = 4;
    public static final int PAGE_FROM_VIDEO_VR = 5;
    public static final int PAGE_FROM_VIDEO_3D = 6;
    public static final int PAGE_FROM_BRAND_TYPE = 7;

    public static final String SEARCH_FROM = "searchFrom";
    public static final int SEARCH_FROM_HOME = 1;
    public static final int SEARCH_FROM_VIDEO = 2;
    public static final int SEARCH_FROM_APP = 3;
    public static final String VIDEO_ID = "videoId";
    public static final String VIDEO_NAME = "videoName";
    public static final String TOPIC_ID = "topic_id";
    public static final String TOPIC_TITLE = "topic_title";
    public static final String TOPIC_SUBJECT = "topic_subject";
    public static final String TOPIC_DATA = "data";
    public static final String TOPIC_CLICK_FROM = "topic_click_from";

    //Enum Values for video quick select UI type
    public static final String VIDEO_TYPE_XBASE_URL_MOVIE_NORMAL = "XBASE_URL_MOVIE_NORMAL";
    public static final String VIDEO_TYPE_XBASE_URL_ZHIBO = "XBASE_URL_ZHIBO";
    public static final String VIDEO_TYPE_XBASE_URL_GALLERY = "XBASE_URL_GALLERY";
    public static final String VIDEO_NONETWORK = "NoNetWork";

    //Enum Values for webpage source
    public static final String WEBPAGE_SOURCE = "webpagesource";
    /**
     * These codes are declared out of numeric order: 1 to 7 each appear once and 999 stands apart,
     * so check every line for a clash before adding a value.
     */
    public static final int WEBPAGE_SOURCE_SEARCH_BAR_DIRECT = 1;
    public static final int WEBPAGE_SOURCE_SEARCH_BAR_ALL = 4;
    public static final int WEBPAGE_SOURCE_BOOKMARK = 2;
    public static final int WEBPAGE_SOURCE_WEBINNER = 3;
    public static final int WEBPAGE_SOURCE_FEED = 6;
    public static final int WEBPAGE_SOURCE_OTHER = 7;
    public static final int WEBPAGE_SOURCE_VR_HOT = 5;
    public static final int WEBPAGE_SOURCE_MINE = 999;



    //Enum Values for bookmark source
    public static final String BOOKMARK_SOURCE = "bookmarksource";
    public static final int BOOKMARK_SOURCE_WEBPAGE = 1;
    public static final int BOOKMARK_SOURCE_MINIPAGE= 2;

    //Common KEYs going with value
    public static final String PLAY_ERROR_CODE_FROM_3D = "playErrorCode";
    public static final String START_FROM_3D = "startFrom3D";

    public static final String VIDEO_ID_LIST = "videoIdList";
    public static final String ACTIVITY_FROM = "activityFrom";
    public static final int ACTIVITY_FROM_HOME = 1;
    public static final int ACTIVITY_FROM_HOME_HOT_RECOMMEND = 2;
    public static final int ACTIVITY_FROM_HOME_FILM = 3;
    public static final int ACTIVITY_FROM_SEARCH = 4;
    public static final int ACTIVITY_FROM_VIDEO_VR = 5;
    public static final int ACTIVITY_FROM_VIDEO_3D = 6;
}
