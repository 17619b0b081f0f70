/*
 * Declares integer report codes as fields of an interface, so every field is implicitly public,
 * static and final, and the "final static" modifiers add nothing. The MID constants, 2250 through
 * 2257, each name one reporting group. The many KID constants name keys or events, and their
 * numbers are reused freely across groups. As compile-time constants, their values are inlined
 * into any class that reads them, so changing a number only takes effect in code compiled
 * afterwards.
 */
package com.baidu.vrbrowser.report;

/**
 * VR浏览器 数据上报 key说明
 */

public interface DataRepoter {

    /**
     * The value 101 is shared with REPORT_KID_SHARE_RES_ITEM_CLICK,
     * REPORT_KID_START_ADVERTISE_STYLE and REPORT_KID_HOME_PAGE_ENTER. An int comparison cannot
     * tell these apart, and two of them cannot be case labels in the same switch.
     */
    int REPORT_KID_IPC_EXECPTION = 101;

    /**
     * Brand-zone codes run 1001, 1002 and then 1011 to 1013. Display and click events come first,
     * and the details page has its own block of three.
     */
    int REPORT_KID_BRAND_ZONE_TYPES_DISPLAY = 1001;
    int REPORT_KID_BRAND_ZONE_TYPE_CLICK = 1002;
    int REPORT_KID_BRAND_ZONE_TYPE_DETAILS_DISPLAY = 1011;
    int REPORT_KID_BRAND_ZONE_TYPE_DETAILS_FROM = 1012;
    int REPORT_KID_BRAND_ZONE_TYPE_DETAIL_CLICK = 1013;
    // -- 本地视频列表
    int REPORT_KID_LOCAL_VIDEO_CLICK = 1032;


    /**
     * 启动，退出统计
     */
    // 程序启动
    final static int REPORT_MID_START_UP = 2250;
    // 统计模式
    final static int REPORT_KID_START_UP_MODE = 0x01;

    // 程序使用时长
    final static int REPORT_MID_TIME_USING = 2251;
    // 使用时间
    final static int REPORT_KID_APP_TIME_USING = 0x01;

    // VR模式 使用时间
    final static int REPORT_KID_VR_TIME_USING = 0x04;
    /**
     * These hex keys continue the small per-group numbering after REPORT_KID_VR_TIME_USING. For
     * example, 0x05 is equal to REPORT_KID_3D_MEMORY_COST, and 0x04 here is equal to
     * REPORT_KID_3D_CPU_COST.
     */
    final static int REPORT_KID_TITLE = 0x05;
    /**
     * REPORT_KID_TAB_TYPE and REPORT_KID_VR_TYPE on the next line both equal 0x06, so comparing a
     * received key against either one matches both.
     */
    final static int REPORT_KID_TAB_TYPE = 0x06;
    final static int REPORT_KID_VR_TYPE = 0x06;
    /**
     * 0x07, 0x08 and 0x09 are also the values of REPORT_KID_3D_MIN_FRAMES,
     * REPORT_KID_3D_MAX_FRAMES and REPORT_KID_3D_SCENE.
     */
    final static int REPORT_KID_VR_RES_URL = 0x07;
    final static int REPORT_KID_IMAGE_ID = 0x08;
    final static int REPORT_KID_VIDEO_ID = 0x09;
    /**
     * 0x0A is decimal 10, the same value as REPORT_KID_WELCOME_CLICK and
     * REPORT_KID_COMMON_DATA_SWTICH_TO_3D_FROM.
     */
    final static int REPORT_KID_APP_ID = 0x0A;

    // 2D 使用时间
    final static int REPORT_KID_2D_TIME_USING = 0x02; // 时延
    /**
     * 0x03 is also the value of REPORT_KID_UPDATE_RESULT and REPORT_KID_GYRO_CALIBRATION_RESULT.
     */
    final static int REPORT_KID_2D_TYPE = 0x03; // 2D类型

    // 数据相关统计
    final static int REPORT_MID_DATA_USING = 2252;

    // 系统性能
    final static int REPORT_MID_DATA_PERFORMANCE = 2253;
    /** 3D渲染帧率 */
    final static int REPORT_KID_3D_RENDING_FPS = 0x06;
    /** 3D最小渲染帧 */
    final static int REPORT_KID_3D_MIN_FRAMES = 0x07;
    /** 3D最大渲染帧 */
    final static int REPORT_KID_3D_MAX_FRAMES = 0x08;
    /** 3D内存占用 */
    final static int REPORT_KID_3D_MEMORY_COST = 0x05;
    /** 3D的CPU占用 */
    final static int REPORT_KID_3D_CPU_COST = 0x04;
    /** 3D界面类型（富士山、Sphere、Fix） */
    final static int REPORT_KID_3D_SCENE = 0x09;

    /**
     * MID 2254 is followed by four keys numbered 0x01 to 0x04: arrived, clicked, clicked while the
     * app was in front, and the message id.
     */
    final static int REPORT_MID_OPERATION_PUSH = 2254;
    final static int REPORT_KID_PUSH_MESSAGE_ARRIVED = 0x01;
    final static int REPORT_KID_PUSH_MESSAGE_CLICKED = 0x02;
    /**
     * This key separates a click that happened while the app was already in front from the plain
     * click counted by 0x02.
     */
    final static int REPORT_KID_PUSH_MESSAGE_CLICKED_APP_FRONT = 0x03;
    final static int REPORT_KID_PUSH_MESSAGE_ID = 0x04;


    /** 升级相关 */
    final static int REPORT_MID_UPDATE = 2255;
    /**
     * The from and to versions are two keys of the same update group, so one update event can
     * carry both alongside the result key 0x03.
     */
    final static int REPORT_KID_UPDATE_FROM_VERSION = 0x01; // 升级前版本
    final static int REPORT_KID_UPDATE_TO_VERSION = 0x02; // 升级后版本
    final static int REPORT_KID_UPDATE_RESULT = 0x03; // 升级结果

    /** 应用退出相关 */
    final static int REPORT_MID_EXIT = 2256;
    /**
     * Exit uses 0x01 for the event itself and 0x02 for how the app was left.
     */
    final static int REPORT_KID_EXIT = 0x01;
    final static int REPORT_KID_EXIT_MODE = 0x02;

    /**
     * 2257 is the highest MID defined here. The share keys that follow use four-digit values in
     * the 1601 to 1608 range rather than small hex numbers.
     */
    final static int REPORT_MID_SHARE_MODEL = 2257;



    /** 分享 */
    final static int REPORT_KID_SHARE_CLICK = 1601; // 分享点击按钮
    /**
     * The share keys run in order: click 1601, source 1602, resource type 1603, description 1604,
     * type 1605, result 1606, content 1607 and cancel 1608.
     */
    final static int REPORT_KID_SHARE_SOURCE = 1602; // 分享来源类型
    final static int REPORT_KID_SHARE_RES_TYPE = 1603; // 分享资源类型
    final static int REPORT_KID_SHARE_DES = 1604; // 分享描述
    final static int REPORT_KID_SHARE_TYPE = 1605; // 分享类型
    final static int REPORT_KID_SHARE_RESULT = 1606; // 分享结果
    final static int REPORT_KID_SHARE_CONTENT = 1607; // 分享内容
    final static int REPORT_KID_SHARE_CANCEL = 1608; // 分享取消按钮


    /** 应用内分享页Fragment统计 */
    final static int REPORT_KID_SHARE_RES_FRAGMENT_DISPLAY = 102;// 页面浏览
    /**
     * Within the in-app share page, the numbers do not follow the listing order. Item click is
     * 101, display 102, user id 103, url 104, button 105, decode time 106 and decode click 107.
     */
    final static int REPORT_KID_SHARE_RES_BTN_CLICK = 105;// 按钮点击
    final static int REPORT_KID_SHARE_RES_ITEM_CLICK = 101;// item点击
    final static int REPORT_KID_SHARE_RES_USER_ID = 103;// userId
    final static int REPORT_KID_SHARE_RES_URL = 104;// 分享的视频url
    final static int REPORT_KID_SHARE_RES_DECODE_TIME = 106;// 解码时间
    final static int REPORT_KID_SHARE_RES_DECODE_BTN_CLICK = 107;// 解码点击


    /**
     * 启动广告统计
     */
    //启动广告
    final static int REPORT_KID_START_ADVERTISE_STYLE = 101; //启动广告类型
    /**
     * Start-ad codes skip 103, going from 102 to 104. Style, id, show, click and skip reuse
     * numbers that also appear in the share-page and home-page groups.
     */
    final static int REPORT_KID_START_ADVERTISE_ID = 102;  //启动广告ID
    final static int REPORT_KID_START_ADVERTISE_SHOW = 104;//启动广告展示
    final static int REPORT_KID_START_ADVERTISE_CLICK = 105;//启动广告点击
    final static int REPORT_KID_START_ADVERTISE_SKIP = 106; //启动广告跳过

    /**
     * 首页统计
     */
    final static int REPORT_KID_HOME_PAGE_ENTER = 101; //切换到首页
    /**
     * Home-page codes run without a gap from 101 to 119, and 120 is used by
     * REPORT_KID_HOME_TOPIC_CONTENT_ITEM_CLICK further down.
     */
    final static int REPORT_KID_HOME_PAGE_VR_RES_CLICK = 102;//2D首页推荐中VR大图的点击量
    final static int REPORT_KID_HOME_PAGE_IMAGE_CLICK = 103;//2D首页推荐中图片的点击量
    final static int REPORT_KID_HOME_PAGE_VIDEO_CLICK = 104;//2D首页推荐中视频的点击量
    final static int REPORT_KID_HOME_PAGE_MORE_VIDEO_BTN_CLICK = 105;//查看更多VR视频按钮的点击量
    final static int REPORT_KID_HOME_PAGE_APP_CLICK = 106;//2D首页推荐中应用的点击量
    final static int REPORT_KID_HOME_PAGE_MORE_APP_BTN_CLICK = 107;//查看应用全部应用按钮的点击量
    final static int REPORT_KID_HOME_NAVIGATION_SITE_ENTERANCE_CLICK = 108;//导航站点入口点击
    final static int REPORT_KID_HOME_HOT_SITE_CLICK = 109;//推荐站点入口点击
    final static int REPORT_KID_HOME_HOT_RECOMMEND_CLICK = 110;//热门推荐轮播点击
    final static int REPORT_KID_HOME_VR_LIVE_CLICK = 111;//VR直播图片点击
    final static int REPORT_KID_HOME_PANORAMIC_PIC_CLICK = 112;//全景图点击
    final static int REPORT_KID_HOME_VIDEO_CLICK = 113;//VR视频点击
    /**
     * Unlike the click codes around it, this key labels a count: the number of banners shown on
     * one screen.
     */
    final static int REPORT_KID_HOME_BANNER_NUMBER = 114;//一屏显示的banner数目
    final static int REPORT_KID_HOME_BANNER_DISPLAY_ALL = 115;//全部Banner展示
    final static int REPORT_KID_HOME_BANNER_RECOMMEND_CLICK = 116;//底部推荐点击
    final static int REPORT_KID_HOME_BANNER_CLICK = 117;//滚动Banner点击
    /**
     * This key and the one after it describe a banner by its sub-page count and its subject, not
     * by a user action.
     */
    final static int REPORT_KID_HOME_BANNER_SUB_PAGE = 118;//banner子页面数量
    final static int REPORT_KID_HOME_BANNER_SUBJECT = 119;//banner主题


    /**
     * 改版视频页统计
     */
    final static int REPORT_KID_VIDEO_PAGE_ENTER = 121; //切换到视频页
    /**
     * Video-page codes 121 to 124 follow directly on the home range. Mode (122) labels the current
     * display mode, and 123 labels a change of mode.
     */
    final static int REPORT_KID_VIDEO_PAGE_MODE = 122; // 视频页显示模式
    final static int REPORT_KID_VIDEO_PAGE_MODE_SWITCH = 123;//视频页模式切换
    final static int REPORT_KID_VIDEO_PAGE_VIDEO_ITEM_CLICK = 124;//视频点击


    /**
     * 标签统计
     */
    final static int REPORT_KID_VIDEO_TAG = 128; //视频标签点击
    /**
     * Tag codes 128 and 129 sit between the detail-page button codes 125 to 127 and the
     * detail-page enter code 130.
     */
    final static int REPORT_KID_VIDEO_TAG_SWITCH = 129; //视频标签YouMayLike切换

    /**
     * 视频详情页统计
     */
    final static int REPORT_KID_VIDEO_DETAIL_PAGE_ENTER = 130; //视频详情页进入
    /**
     * The detail-page back, play and download buttons use 125 to 127, numbered below their own
     * enter code 130.
     */
    final static int REPORT_KID_VIDEO_DETAIL_PAGE_BACK_BTN_CLICK = 125;
    final static int REPORT_KID_VIDEO_DETAIL_PAGE_PLAY_BTN_CLICK = 126;
    final static int REPORT_KID_VIDEO_DETAIL_PAGE_DOWNLOAD_BTN_CLICK = 127;

    /**
     * 应用页统计
     */
    final static int REPORT_KID_APP_PAGE_ENTER = 141;
    /**
     * App-page codes run from 141 to 149 without a gap. 140 belongs to
     * REPORT_KID_VIDEO_PREVIEW_SARTPLAY, not to this group.
     */
    final static int REPORT_KID_APP_PAGE_MODE = 142;
    final static int REPORT_KID_APP_PAGE_MODE_SWITCH = 143;
    final static int REPORT_KID_APP_PAGE_APP_ITEM_CLICK = 144;//应用点击
    final static int REPORT_KID_APP_PAGE_DOWNLOAD_BTN_CLICK = 145;
    final static int REPORT_KID_APP_PAGE_INSTALL_BTN_CLICK = 146;
    final static int REPORT_KID_APP_PAGE_RUN_BTN_CLICK = 147;
    final static int REPORT_KID_APP_PAGE_PAUSE_BTN_CLICK = 148;
    /**
     * The app detail back button shares the 141 to 149 app-page block rather than having its own
     * range.
     */
    final static int REPORT_KID_APP_DETAIL_PAGE_BACK_BTN_CLICK = 149;

    /**
     * 收藏站点
     */
    final static int REPORT_KID_HOT_SITE = 151;// 热门站点个数
    /**
     * Bookmark codes use the 2400 block. 2403 is tied to opening the bookmarks and adding the
     * current page as a frequent URL in the same action.
     */
    final static int REPORT_KID_BOOKMARK_DISPLAY_SOURCE = 2401; //打开收藏夹来源
    final static int REPORT_KID_BOOKMARK_ADD_URL = 2403; // 打开收藏夹的同时添加该页面为常用URL
    final static int REPORT_KID_BOOKMARK_MODE = 2404; // 收藏模式


    /***Web页面***/
    final static int REPORT_KID_WEBACTIVITY_DISPLAY_SOURCE = 2301; // Web页面显示，显示按钮的来源统计
    /**
     * Web page codes run from 2301 to 2305. 2305 carries time spent in the Web VR page rather than
     * a click.
     */
    final static int REPORT_KID_WEBACTIVITY_CLOSE_CLICK = 2302; // 点击Web页面关闭按钮次数
    final static int REPORT_KID_WEBACTIVITY_VR_CLICK = 2303; //顶部VR模式按钮点击量
    final static int REPORT_KID_WEBACTIVITY_REFRESH_CLICK = 2304; // 顶部刷新按钮点击量
    final static int REPORT_KID_WEBACTIVITY_USETIME = 2305; // Web VR页面使用时间

    // user 本地视频播放页
    final static int REPORT_KID_LOCAL_VIDEO_COUNT = 190; // 某一次本地视频目录点击， 可播放的本地文件的个数。光标显示区域的那几个
    /**
     * Local video play codes run from 190 to 192: count, title and duration. 193, which follows,
     * is the glasses selection page entry.
     */
    final static int REPORT_KID_LOCAL_VIDEO_TITLE= 191; // 你想播放视频的名字
    final static int REPORT_KID_LOCAL_VIDEO_TIME= 192; // 播放视频的时长


    /**启动VR模式预览**/
    final static int REPORT_KID_VIDEO_PREVIEW_SARTPLAY = 140;// 启动播放

    /**启动VR模式预览**/
    final static int REPORT_KID_VIDEO_PREVIEW_SOURCE = 2001;// VR预览来源
    /**
     * Preview codes run from 2001 to 2013 and then jump to 2100 for full-screen and 2101 for the
     * new guide layer.
     */
    final static int REPORT_KID_VIDEO_PREVIEW_PLAY = 2002; // 播放
    final static int REPORT_KID_VIDEO_PREVIEW_PAUSE = 2003; //暂停
    final static int REPORT_KID_VIDEO_PREVIEW_2VR= 2004;// 进入VR模式,每天有多少用户观看了预览视频后，通过按钮进入了VR模式
    final static int REPORT_KID_VIDEO_PREVIEW_CLOSE = 2005; // 关闭播放
    final static int REPORT_KID_VIDEO_PREVIEW_DOWNLOAD= 2006;// 下载
    final static int REPORT_KID_VIDEO_PREVIEW_NEXTPLAY_CANCEL= 2007;// 点了下一个取消的次数
    final static int REPORT_KID_VIDEO_PREVIEW_NEXTPLAY_GOON= 2008;// 点了下一个继续播放的次数
    /**
     * This key carries play time for each playback, not a click count.
     */
    final static int REPORT_KID_VIDEO_PREVIEW_PLAYTIME= 2009;// 预览播放次数，每个用户每次播放了多少时间
    /**
     * Error reporting uses three keys: 2010 for the failing url, 2011 for the error type and 2012
     * for the action taken afterwards.
     */
    final static int REPORT_KID_VIDEO_PREVIEW_ERROR_PAGE= 2010;// 出错的url
    final static int REPORT_KID_VIDEO_PREVIEW_ERROR_TYPE= 2011;// 出错类型
    final static int REPORT_KID_VIDEO_PREVIEW_ERROR_CLICK= 2012;// 出错后的处理动作
    final static int REPORT_KID_VIDEO_PREVIEW_NOWIFI= 2013;// 无wifi流量警告
    final static int REPORT_KID_VIDEO_PREVIEW_FULL_SCREEN = 2100; // 点击全屏按钮
    final static int REPORT_KID_VIDEO_PREVIEW_NEW_GUIDE = 2101; // 新引导层

    /***信息流**/
    final static int REPORT_KID_FEED_TITLE = 1; // 标题
    /**
     * Feed event codes 1102 and 1103 sit next to the home module code 1101. The feed attribute
     * keys use small numbers, 1 and 21 to 28.
     */
    final static int REPORT_KID_FEED_CLICK = 1102; // 点击事件
    final static int REPORT_KID_FEED_DISPLAY = 1103; // 显示事件
    final static int REPORT_KID_FEED_ID = 21; // NEWS_FEED的ID
    final static int REPORT_KID_FEED_RES_ID = 22; // NEWS_FEED对应的资源ID
    final static int REPORT_KID_FEED_LOCATION = 23; // NEWS_FEED对应的来源
    final static int REPORT_KID_FEED_RES_TYPE = 24; // NEWS_FEED对应的资源类型
    final static int REPORT_KID_FEED_STYLE = 25; // NEWS_FEED的 样式
    /**
     * The search-bar key 26 falls inside the feed attribute range of 21 to 28, so it shares that
     * number space with the feed keys.
     */
    final static int REPORT_KID_SEARCHBAR_CLICK= 26;//2D模式点击搜索区域输入地址
    final static int REPORT_KID_FEED_POSITION = 27;
    final static int REPORT_KID_FEED_RES_FROM = 28;

    // 发现中 推荐 和 banner 统计
    final static int REPORT_KIT_FEED_BANNER_DISPLAY = 1106; // banner页进入
    /**
     * These constants use the REPORT_KIT prefix but fill 1104 to 1109 together with the feed
     * codes. 1107 is not used in this file.
     */
    final static int REPORT_KIT_FEED_CONTENT_CLICK = 1104; // 推荐模块的内容点击
    final static int REPORT_KIT_FEED_CONTENT_DISPLAY = 1105; // 推荐模块的内容展示
    final static int REPORT_KIT_FEED_BANNER_SCROLL= 1108; // 滚动模块的内容展示
    final static int REPORT_KIT_FEED_SCROLL_SHOW_ALL= 1109; // 滚动模块的全展示

    /**
     * REPORT_KID_HOME_MODULE_SHOW and REPORT_KID_HOME_MODULE_DISPLAY on the next line both equal
     * 1101, so either name yields the same code.
     */
    final static int REPORT_KID_HOME_MODULE_SHOW = 1101; // 模块的显示
    final static int REPORT_KID_HOME_MODULE_DISPLAY = 1101;


    //统计开机动画播放成功率
    final static int REPORT_KID_WELCOME_SHOW = 9;
    //统计开机动画停留时间
    final static int REPORT_KID_WELCOME_CLICK = 10;
    //统计开机动画模式播放到第几张后跳过
    final static int REPORT_KID_WELCOME_MAXPAGE = 14;

    //上报关于下载视频数据公共字段
    final static int REPORT_KID_COMMON_DATA_IMAGE_ID = 3;
    /**
     * The common data keys are small numbers from 1 to 20. 1 is also REPORT_KID_FEED_TITLE, and 3,
     * 4 and 5 also appear in the log and notification keys.
     */
    final static int REPORT_KID_COMMON_DATA_TITLE = 1;
    final static int REPORT_KID_COMMON_DATA_APP_ID= 5;
    final static int REPORT_KID_COMMON_DATA_VIDEO_ID= 4;
    /**
     * Brand source 16 and page source 17 continue the common-data numbering, which is spread over
     * several blocks of this interface.
     */
    final static int REPORT_KID_COMMON_DATA_BRAND_SOURCE = 16;
    //GYRO
    final static int REPORT_KID_GYRO_CALIBRATION_RESULT = 0x03;//校准结果

    //上报关于下载视频数据公共字段
    final static int REPORT_KID_COMMON_DATA_VR_RES_URL= 2; //VR 资源URL


    //上报关于用户启动APP，是刷新的还是怎么样，上报返回码
    final static int REPORT_KID_COMMON_DATA_REFRESH_FROM= 11;

    //上报关于click page_source
    final static int REPORT_KID_COMMON_DATA_PAGE_SOURCE = 17;

    //上报VR_BUTTON_CLICK
    final static int REPORT_KID_COMMON_DATA_VRBUTTON_CLICK = 216;

    /**
     * Physical key down (12) and the close button during 2D-to-3D (13) share values with
     * REPORT_KID_SPLASHSCREEN_SHOW and REPORT_KID_WELCOME_SHOW neighbours, so they are only
     * distinct by name.
     */
    final static int REPORT_KID_COMMON_DATA_PHYSICAL_KEY_DOWN = 12;
    final static int REPORT_KID_COMMON_DATA_CLOSE_BTN_CLICKED_DURING_2D_TO_3D = 13;
    final static int REPORT_KID_COMMON_DATA_SEARCH_USER_INPUT = 14;
    final static int REPORT_KID_COMMON_DATA_SEARCH_ACTION_DONE = 15;
    final static int REPORT_KID_COMMON_DATA_SWTICH_TO_3D_FROM = 10;
    /**
     * The search keys form a sequence: 6 is where the search came from, 7 the word, 8 where the
     * word came from and 9 the suggestion position. 14 and 15 record user input and completion.
     */
    final static int REPORT_KID_COMMON_DATA_SEARCH_FROM = 6;
    final static int REPORT_KID_COMMON_DATA_SEARCH_WORD = 7;
    final static int REPORT_KID_COMMON_DATA_SEARCH_WORD_FROM = 8;
    final static int REPORT_KID_COMMON_DATA_SEARCH_SUG_POS = 9;
    final static int REPORT_KID_COMMON_DATA_SORT_ID= 18;
    final static int REPORT_KID_COMMON_DATA_VIDEO_IP_NAME= 19;
    final static int REPORT_KID_COMMON_DATA_VIDEO_IP_ID = 20;

    // 我的页面统计
    final static int REPORT_KID_MINE_PAGE_ENTER = 161; // 进入我的页面
    /**
     * Mine-page codes run from 161 to 182 and skip 181. 162 and 163 carry cached video counts
     * taken at two different moments, not clicks.
     */
    final static int REPORT_KID_MINE_PAGE_START_UP_CACHED_VIDEO_COUNT = 162; // 启动时已缓存视频个数
    final static int REPORT_KID_MINE_PAGE_ENTER_CACHE_PAGE_CACHED_VIDEO_COUNT = 163; // 进入缓存页时已缓存视频个数
    /**
     * The wifi-cache key 164 records whether the setting is enabled, and 165 records that it was
     * clicked.
     */
    final static int REPORT_KID_MINE_PAGE_WIFI_CACHED_ENABLE = 164;
    final static int REPORT_KID_MINE_PAGE_WIFI_CACHED_CLICKED = 165;

    final static int REPORT_KID_MINE_PAGE_GLASS_CLASSIFY_CLICK = 166; // 眼镜型号点击次数
    final static int REPORT_KID_MINE_PAGE_GLASS_NAME = 167; // 眼镜型号名称
    final static int REPORT_KID_MINE_PAGE_GLASS_CLASSIFY_TIME = 168; // 眼镜型号使用时长
    final static int REPORT_KID_MINE_PAGE_PHONE_SETTING_CLICK = 169; // 手机设置屏幕大小点击事件
    final static int REPORT_KID_MINE_PAGE_SCREEN_SIZE_CLICK = 170; // 手机设置的屏幕大小值
    final static int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_CLICK = 171; // 自动检测屏幕大小点击事件
    /**
     * Self-test height (172) and width (173) are measured values reported after the click counted
     * by 171.
     */
    final static int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_HEIGHT = 172; // 自检检测出来的屏幕高度
    final static int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_WIDTH = 173; // 自检检测出来的屏幕宽度
    final static int REPORT_KID_MINE_PAGE_HELP_CLICK = 174; //帮助中心点击事件
    final static int REPORT_KID_MINE_PAGE_ABOUT_US_CLICK = 175; //关于我们点击事件
    final static int REPORT_KID_MINE_PAGE_FORUM_CLICK = 176; //论坛点击事件
    final static int REPORT_KID_MINE_PAGE_UPDATE_BTN_CLICK = 177; //检查新版本点击事件
    final static int REPORT_KID_MINE_PAGE_FEEDBACK = 178; //反馈入口点击事件
    final static int REPORT_KID_MINE_PAGE_FEEDBACK_CLICK = 179; //反馈上报按钮点击事件
    final static int REPORT_KID_MINE_PAGE_FEEDBACK_SOURCE = 180; //问题反馈来源
    final static int REPORT_KID_MINE_PAGE_JOINQQGROUP = 182; //加入QQ群

    // mine page 上报积分商城点击按钮
    final static int REPORT_KID_MINE_PAGE_GLASSSHOPPINGMALL_BTN_CLICK= 1031;

    //-- 登录以及登录结果
    final static int REPORT_KID_MINE_PAGE_LOGIN = 1029;
    /**
     * Login codes are 1029 and 1030 for the attempt and its result, and 1043 for where the login
     * started.
     */
    final static int REPORT_KID_MINE_PAGE_LOGIN_RESULT = 1030;
    final static int REPORT_KID_MINE_PAGE_LOGIN_SOURCE = 1043;

    // mine page播放本地视频
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_FOLDER = 1042; //播放文件夹
    /**
     * Local video codes run from 1033 to 1042, partly outside the order in which they are listed.
     * Source is 1033 and folder is 1042.
     */
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_PLAY_BTN_CLICK = 1034; //播放按钮点击
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_ID = 1035; //播放文件名
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_TYPE = 1036; // 播放文件类型
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_SIZE = 1037; //播放文件大小
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_SOURCE = 1033;// 播放来源
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_PLAY_MODE = 1038;
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_PLAY_MODE_PLAY_BTN_CLICK = 1039;
    final static int REPORT_KID_MINE_PAGE_LOCAL_VIDEO_FIND_BTN_CLICK = 1040;

    // 眼镜选择页进入
    final static int REPORT_KID_MINE_PAGE_GLSSS_SELECT_PAGE_ENTER = 193;

    //----showcase
    final static int REPORT_KID_VIDEO_COST_TIME_FOR_FIRST_FRAME = 5003;
    /**
     * Playback performance keys use the 5000 block. First-frame time is 5003 and drag completion
     * is 5004.
     */
    final static int REPORT_KID_VIDEO_DOWNLOAD_SPEED = 5001;
    final static int REPORT_KID_VIDEO_DRAG_TIME_LENGTH = 5002;
    final static int REPORT_KID_VIDEO_DRAG_COMPLETE_TIME = 5004;

    //-- notification
    final static int REPORT_KID_NOTIFICATION_CONTENT = 5;
    /**
     * The notification content and url keys, 5 and 6, share numbers with other small keys in this
     * interface.
     */
    final static int REPORT_KID_NOTIFICATION_URL = 6;

    //-- start up begin
    final static int REPORT_KID_START_UP_UNITY = 8;

    /**
     * REPORT_KID_LOAD_NEW_FEEDS and REPORT_KID_USER_TYPE both equal 11, which is also
     * REPORT_KID_COMMON_DATA_REFRESH_FROM.
     */
    final static int REPORT_KID_START_UP_MAIN = 7;
    final static int REPORT_KID_SPLASHSCREEN_SHOW = 12;
    final static int REPORT_KID_LOAD_NEW_FEEDS = 11;
    final static int REPORT_KID_USER_TYPE = 11;
    //-- start up end

    //-- log begin
    final static int REPORT_KID_OUT_LINK_URL= 3;
    /**
     * The log keys are 2 for process status, 3 for the out-link url and 4 for the process name.
     */
    final static int REPORT_KID_PROCESS_NAME= 4;
    final static int REPORT_KID_PROCESS_STATUS= 2;
    //-- log end


    // 视频列表查看更多统计
    final static int REPORT_KID_RECOMMEND_SHOW= 1720;   // 推荐随看-页面显示
    /**
     * Recommendation codes use 1701 and 1702 for the two video types and 1720 to 1724 for display,
     * click, position and score id, with 1722 left unused.
     */
    final static int REPORT_KID_RECOMMEND_CLICK= 1721;  // 推荐随看-item点击
    final static int REPORT_KID_RECOMMEND_REVIDEO_TYPE = 1701;  // 推荐随看-推荐视频类型
    final static int REPORT_KID_RECOMMEND_SOVIDEO_TYPE = 1702;  // 推荐随看-随看视频类型
    final static int REPORT_KID_RECOMMEND_POS= 1723;     // 推荐随看-位置
    final static int REPORT_KID_RECOMMEND_SCORE_ID= 1724;

    /**
     * The promotion slot uses 1501 to 1503 for show, click and image source index. Its content
     * click, 120, extends the home-page range instead.
     */
    final static int REPORT_TOPIC_FILM_SHOW = 1501;     // 后台推广位-显示（每天它在实际屏幕上显示的时机）
    final static int REPORT_TOPIC_ITEM_CLICK = 1502;    // 后台推广位-点击
    final static int REPORT_TOPIC_FILM_FROM = 1503;     // 后台推广位-实际排在后面的图片来源序号
    final static int REPORT_KID_HOME_TOPIC_CONTENT_ITEM_CLICK = 120;  // 后台推广位-内容点击


    // 视频单独的视频播放时长
    final static int REPORT_KID_HOT_VIDEO_IP_VIDEO_DURATION = 242;     // 视频-地址，从开始到结束的播放时长
}
