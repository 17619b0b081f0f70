/*
 * Integer codes for data reports: each MID constant (2250 to 2254) names a report category, and
 * each KID names a field or event reported under it. KID values repeat across groups, so a KID
 * alone does not identify a field. For example, 4 is both REPORT_KID_VR_TIME_USING and
 * REPORT_KID_3D_CPU_COST, and 3 is used by several constants. A KID therefore has to be read
 * together with the MID it is sent with.
 */
package com.baidu.vrbrowser;

public interface DataRepoter {

	/**
	 * Category whose KIDs 1 to 9 follow; values 4 and 5 appear twice within this block.
	 */
	int REPORT_MID_DATA_USING = 2252;
	int REPORT_KID_APP_TIME_USING = 1;// app使用时长
	int REPORT_KID_2D_TIME_USING = 2;// 2D使用时长
	int REPORT_KID_2D_TYPE = 3;// 2D观影方式
	/**
	 * Same value as REPORT_KID_3D_CPU_COST below, so only the calling code's MID and context tell
	 * the two apart.
	 */
	int REPORT_KID_VR_TIME_USING = 4;// VR使用时长
	int REPORT_KID_3D_RENDING_FPS = 6;// 渲染帧率
	int REPORT_KID_3D_MAX_FRAMES = 8;// 最大帧时长
	int REPORT_KID_3D_CPU_COST = 4;// cpu消耗
	int REPORT_KID_3D_MEMORY_COST = 5;// 内存消耗
	int REPORT_KID_3D_MIN_FRAMES = 7;// 最小帧时长
	int REPORT_KID_3D_SCENE = 9;// 当前场景

	/**
	 * Category code for performance data, one above REPORT_MID_DATA_USING.
	 */
	int REPORT_MID_DATA_PERFORMANCE = 2253;
	/* *******common kid for data report******* */
	int REPORT_KID_COMMON_DATA_TITLE = 1;
	/**
	 * The common KIDs run 1 to 13 and carry shared attributes such as title, resource URL and item
	 * IDs alongside page events.
	 */
	int REPORT_KID_COMMON_DATA_VR_RES_URL = 2;
	int REPORT_KID_COMMON_DATA_IMAGE_ID = 3;
	int REPORT_KID_COMMON_DATA_VIDEO_ID = 4;
	int REPORT_KID_COMMON_DATA_APP_ID = 5;
	int REPORT_KID_COMMON_DATA_SEARCH_FROM = 6;
	int REPORT_KID_COMMON_DATA_SEARCH_WORD = 7;
	int REPORT_KID_COMMON_DATA_SEARCH_WORD_FROM = 8;
	int REPORT_KID_COMMON_DATA_SEARCH_SUG_POS = 9;
	int REPORT_KID_COMMON_DATA_SWTICH_TO_3D_FROM = 10;
	int REPORT_KID_COMMON_DATA_REFRESH_FROM = 11;
	int REPORT_KID_COMMON_DATA_PHYSICAL_KEY_DOWN = 12;
	// 进入2D模式期间，期间关闭按钮点击的次数
	int REPORT_KID_COMMON_DATA_CLOSE_BTN_CLICKED_DURING_2D_TO_3D = 13;
	/**
	 * A second set of ID and URL keys with numbers different from the common set, for example
	 * image ID is 8 here but 3 in the common set; the two sets are not interchangeable.
	 */
	int REPORT_KID_IMAGE_ID = 8;
	int REPORT_KID_VIDEO_ID = 9;
	int REPORT_KID_APP_ID = 10;
	int REPORT_KID_VR_TYPE = 6;
	int REPORT_KID_VR_RES_URL = 7;

	/* *******home page******* */
	// page enter
	int REPORT_KID_HOME_PAGE_ENTER = 101;
	// VR资源点击
	int REPORT_KID_HOME_PAGE_VR_RES_CLICK = 102;
	// 图片点击
	int REPORT_KID_HOME_PAGE_IMAGE_CLICK = 103;
	// 视频点击
	int REPORT_KID_HOME_PAGE_VIDEO_CLICK = 104;
	// 更多视频按钮点击
	int REPORT_KID_HOME_PAGE_MORE_VIDEO_BTN_CLICK = 105;
	// APP点击
	int REPORT_KID_HOME_PAGE_APP_CLICK = 106;
	// 更多APP按钮点击
	int REPORT_KID_HOME_PAGE_MORE_APP_BTN_CLICK = 107;
	// 网址导航入口点击
	int REPORT_KID_HOME_NAVIGATION_SITE_ENTERANCE_CLICK = 108;
	// 网站点击
	int REPORT_KID_HOME_HOT_SITE_CLICK = 109;
	// 热门网站推荐位点击
	int REPORT_KID_HOME_HOT_RECOMMEND_CLICK = 110;
	// VR直播入口点击
	int REPORT_KID_HOME_VR_LIVE_CLICK = 111;
	// 精品全景图区点击
	int REPORT_KID_HOME_PANORAMIC_PIC_CLICK = 112;
	// 视频区点击
	int REPORT_KID_HOME_VIDEO_CLICK = 113;
	// 页面内banner数量
	int REPORT_KID_HOME_BANNER_NUMBER = 114;
	// banner展现总次数
	int REPORT_KID_HOME_BANNER_DISPLAY_ALL = 115;
	// banner推荐位点击
	int REPORT_KID_HOME_BANNER_RECOMMEND_CLICK = 116;
	// banner点击
	int REPORT_KID_HOME_BANNER_CLICK = 117;
	// banner二级页
	int REPORT_KID_HOME_BANNER_SUB_PAGE = 118;
	// banner专题
	int REPORT_KID_HOME_BANNER_SUBJECT = 119;

	/* ******* video page ******* */
	// page enter
	int REPORT_KID_VIDEO_PAGE_ENTER = 121;
	// 视频类型
	int REPORT_KID_VIDEO_PAGE_MODE = 122;
	// 视频类型切换
	int REPORT_KID_VIDEO_PAGE_MODE_SWITCH = 123;
	// 视频资源点击
	int REPORT_KID_VIDEO_PAGE_VIDEO_ITEM_CLICK = 124;

	/* ******* video detail page ******* */
	// 页面内back点击
	int REPORT_KID_VIDEO_DETAIL_PAGE_BACK_BTN_CLICK = 125;
	// 缓存按钮点击
	int REPORT_KID_VIDEO_DETAIL_PAGE_DOWNLOAD_BTN_CLICK = 127;
	// 播放按钮点击
	int REPORT_KID_VIDEO_DETAIL_PAGE_PLAY_BTN_CLICK = 126;
	// 视频详情页面内标签展现
	int REPORT_KID_VIDEO_TAG = 128;
	// 视频详情页面内标签点击
	int REPORT_KID_VIDEO_TAG_SWITCH = 129;

	/* ******* app page ******* */
	// page enter
	int REPORT_KID_APP_PAGE_ENTER = 141;
	// 应用类型
	int REPORT_KID_APP_PAGE_MODE = 142;
	// 应用类型切换
	int REPORT_KID_APP_PAGE_MODE_SWITCH = 143;
	// app点击
	int REPORT_KID_APP_PAGE_APP_ITEM_CLICK = 144;
	// 下载按钮点击
	int REPORT_KID_APP_PAGE_DOWNLOAD_BTN_CLICK = 145;
	// 安装按钮点击
	int REPORT_KID_APP_PAGE_INSTALL_BTN_CLICK = 146;
	// 打开按钮点击
	int REPORT_KID_APP_PAGE_RUN_BTN_CLICK = 147;
	// 暂停按钮点击
	int REPORT_KID_APP_PAGE_PAUSE_BTN_CLICK = 148;

	/* ******* app detail page ******* */
	// 页面内返回按钮点击
	int REPORT_KID_APP_DETAIL_PAGE_BACK_BTN_CLICK = 149;

	/* ******* mine page ******* */
	// page enter
	int REPORT_KID_MINE_PAGE_ENTER = 161;
	/**
	 * Mine-page KIDs continue sequentially from 161 through 180 without gaps.
	 */
	int REPORT_KID_MINE_PAGE_START_UP_CACHED_VIDEO_COUNT = 162;
	int REPORT_KID_MINE_PAGE_ENTER_CACHE_PAGE_CACHED_VIDEO_COUNT = 163;
	int REPORT_KID_MINE_PAGE_WIFI_CACHED_ENABLE = 164;
	int REPORT_KID_MINE_PAGE_WIFI_CACHED_CLICKED = 165;
	int REPORT_KID_MINE_PAGE_GLASS_CLASSIFY_CLICK = 166;
	int REPORT_KID_MINE_PAGE_GLASS_NAME = 167;
	int REPORT_KID_MINE_PAGE_GLASS_CLASSIFY_TIME = 168;
	int REPORT_KID_MINE_PAGE_PHONE_SETTING_CLICK = 169;
	int REPORT_KID_MINE_PAGE_SCREEN_SIZE_CLICK = 170;
	int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_CLICK = 171;
	int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_HEIGHT = 172;
	int REPORT_KID_MINE_PAGE_SELF_TEST_SCREEN_SIZE_WIDTH = 173;
	int REPORT_KID_MINE_PAGE_HELP_CLICK = 174;
	int REPORT_KID_MINE_PAGE_ABOUT_US_CLICK = 175;
	int REPORT_KID_MINE_PAGE_FORUM_CLICK = 176;
	int REPORT_KID_MINE_PAGE_UPDATE_BTN_CLICK = 177;
	int REPORT_KID_MINE_PAGE_FEEDBACK = 178;
	int REPORT_KID_MINE_PAGE_FEEDBACK_CLICK = 179;
	int REPORT_KID_MINE_PAGE_FEEDBACK_SOURCE = 180;

	/* system startup data */
	int REPORT_MID_START_UP = 2250;
	/**
	 * Start-up mode key, used under REPORT_MID_START_UP.
	 */
	int REPORT_KID_START_UP_MODE = 1;

	/* system statistics */
	int REPORT_MID_TIME_USING = 2251;

	/* push message statistics */
	int REPORT_MID_OPERATION_PUSH = 2254;
	/**
	 * Push KIDs 1 to 3 restart at 1, so they collide with start-up and usage KIDs and depend on
	 * REPORT_MID_OPERATION_PUSH for meaning.
	 */
	int REPORT_KID_PUSH_MESSAGE_ARRIVED = 1;
	int REPORT_KID_PUSH_MESSAGE_CLICKED = 2;
	int REPORT_KID_PUSH_MESSAGE_CLICKED_APP_FRONT = 3;

	/**
	 * The trailing KIDs reuse small numbers, and 3 is shared by the gyro calibration result and
	 * the out-link URL.
	 */
	int REPORT_KID_PROCESS_STATUS = 2;
	int REPORT_KID_GYRO_CALIBRATION_RESULT = 3;
	int REPORT_KID_OUT_LINK_URL = 3;
	int REPORT_KID_TITLE = 5;

	/**
	 * 5 is shared by REPORT_KID_TITLE and REPORT_KID_NOTIFICATION_CONTENT.
	 */
	int REPORT_KID_PROCESS_NAME = 4;
	int REPORT_KID_NOTIFICATION_CONTENT = 5;
	int REPORT_KID_NOTIFICATION_URL = 6;
}
