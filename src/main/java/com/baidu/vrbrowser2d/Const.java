/*
 * Shared constants: a deep-link scheme and target names with their query-parameter keys, request
 * codes, package change kinds, tab labels, share scene ids and service URLs. Several keys share a
 * value, such as "url" and "name", so they are told apart only by the target they go with.
 */
package com.baidu.vrbrowser2d;

import com.baidu.vrbrowser.utils.SupplyIdController;

/**
 * Fields are implicitly public static final. The three URL fields at the end are built when the
 * interface is first initialized, so later domain changes in SupplyIdController are not seen.
 * screen_size ends in model= so the caller can append a model name.
 */
public interface Const {
    String DEST_ACTIVITY_NAME = "destActivity";
    String DEST_ACTIVITY_NAME_PARAM_NAME = "name";

    String HEICHA_SCHEME = "heichaapp";
    String BRAND = "brand";
    String PICTURE = "picture";
    String HOT_VIDEO = "hotvideo";
    String BRAND_DETAIL = "brandDetail";
    String APP_DETAIL = "appDetail";
    String WEB_VIEW_NAME = "webview";
    String FILM = "film";
    String VIDEO_PREVIEW_NAME = "video";
    String HOTVIDEO_IP_NAME = "hotvideoip";
    String HOTVIDEO_IP_TYPE = "hotvideoIpType";
    String WEB_VIEW_URL_PARAM_NAME = "url";
    String WEB_VR_PARAM_NAME = "url";
    String ResID_PARAM_NAME = "id";
    String BRAND_DETAIL_PARAM_NAME = "brandType";
    String HOTVIDEO_IP_SUBJECT_PARAM_NAME = "subject";
    String WEB_VR_NAME = "webvr";
    String WEB_VR_NAME_PARAM_NAME = "name";

    /**
     * Request codes for activity results; 0 and 1 must stay distinct so the results can be told
     * apart.
     */
    int startActivityRequestCodeFor3D = 0;
    int startActivityRequestCodeForSwitchGuide = 1;
    int PACKAGE_ADDED = 0;
    int PACKAGE_REMOVED = 1;
    String BOTTOM_TAB = "bottomTab";
    String BOTTOM_TAB_PARAM_NAME = "name";
    String appTabInstalled = "已下载";
    String appTabRecommend = "推荐";

    String HOTVIDEO_IP_SUBJECT = "hotvideoIpSubject";
    /** 热点视频IP描述的最大行数 */
    int HOTVIDEO_IP_DESC_MAXLINES = 100;
    /** 一级分发列表页 */
    String MAIN_BRAND_LIST = "mainBrandList";

    /** invite from -- activityFrom */
    String ACTIVITY_FROM = "activityFrom";
    String SHORT_LINK_URL="shortLinkUrl";

    /** 微信好友分享类型 */
    int SHARE_SCENE_WECHAT_SESSION = 1;
    /** qq好友分享类型 */
    int SHARE_SCENE_QQ_SESSION = 2;
    /** 微信朋友圈分享类型 */
    int SHARE_SCENE_WECHAT_TIMELINE = 3;
    /** 微博好友分享类型 */
    int SHARE_SCENE_WEIBO_TIMELINE = 4;
    /** qq空间分享类型 */
    int SHARE_SCENE_QZONE_TIMELINE = 5;

    String VIEW_URL = "viewUrl";
    /** use glass url */
    String glass_use_url = SupplyIdController.getOperationsDomain() + "api/v1/glass/use";
    /** glass 分享地址 */
    String glass_share_url = SupplyIdController.getOperationsDomain() + "api/v1/glass/share";
    /** 手机屏幕尺寸查询地址 */
    String screen_size = SupplyIdController.getApiDomain() + "api/v1/phone?model=";
}
