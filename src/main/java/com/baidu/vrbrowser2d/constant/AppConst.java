/*
 * Central constants for the app: string keys shared across intents and bundles, on/off flags,
 * endpoint URLs and a thumbnail directory. As interface fields they are all implicitly public
 * static final, and the enum names the activity an app start can lead to. The string literals are
 * compile-time constants inlined where they are used, while the URL and File fields are computed
 * once, when the interface is first initialized.
 */
package com.baidu.vrbrowser2d.constant;

import com.baidu.vrbrowser.utils.ServerConfig;
import com.baidu.vrbrowser2d.application.AppState;

import java.io.File;

public interface AppConst {

    enum AppStartActivity {
        kAppStartActivityMain,
        kAppStartActivityWelcome,
        kAppStartActivityAdvertise,

    }

    String SUBJECT = "subject";
    String WEBVR = "webvr";
    /**
     * URL_KEY and URL share the value "url", and NAME, NAME_PARAM and NAME_ITEM share "name", so a
     * value stored under one of them is read back under any other.
     */
    String URL_KEY = "url";
    String NAME = "name";

    String VIDEO = "video";
    String DEST_ACTIVITY = "destActivity";
    String NAME_PARAM = "name";
    String HOTVIDEO = "hotvideo";
    String HOTVIDEO_IP_TYPE = "hotvideoIpType";
    String HOTVIDEO_IP_SUBJECT = "hotvideoIpSubject";
    String PICTURE = "picture";
    String FILM = "film";
    String BRAND = "brand";
    String BRAND_DETAIL = "brandDetail";
    String BRAND_TYPE = "brandType";
    String BOTTOM_TAB = "bottomTab";
    String NAME_ITEM = "name";
    String PAGE_NAME = "pageName";
    String CATEGORY_NAME = "categoryName";
    String APP_DETAIL = "appDetail";
    String HISTORY_FEED = "historyfeed";
    String TYPE = "type";
    int CODE_1 = 1;
    int CODE_2 = 2;
    int CODE_3 = 3;
    int CODE_4 = 4;
    int CODE_5 = 5;

    String WEB_VIEW_STYLE = "webViewStytle";
    String PUSH_NAVIGATION_URL = "pushNavigationUrl";// 推送跳转地址
    String IQIYI_URL = "http://www.iqiyi.com";

    String RECOMMEND = "推荐";
    String DOWNLOADED = "已下载";

    int FLAG_OFF = 0;
    int FLAG_ON = 1;

    String HEICHA_APP = "heichaapp";

    String WEBVIEW = "webview";
    String URL = "url";
    String VIEW_TITLE = "viewTitle";
    String VIEW_VR_BUTTON = "viewVrButton";
    String VIEW_MORE_BUTTON = "viewMoreButton";
    String SHARE_TITLE = "shareTitle";
    String SHARE_DESC = "shareDesc";
    String SHARE_ICON_URL = "shareIconUrl";
    String SHARE_URL = "shareUrl";
    /**
     * AppDetailActivity reads this key as an int extra, falling back to -1 when it is absent.
     */
    String ACTIVITY_FROM = "activityFrom";
    String MAIN_BRAND_LIST = "mainBrandList";
    String PARAM = "param";

    String TITLE_FROM = "titleFrom";
    String ORIENTATION = "orientation";
    int LIMIT = 100;

    String SHORT_LINK_URL = "shortLinkUrl";
    String ID = "id";
    String HOTVIDEO_IP = "hotvideoip";
    /**
     * Each endpoint is a base URL from ServerConfig plus a fixed path, joined once at
     * initialization, so a base URL that ServerConfig returns later is not picked up here.
     */
    String SHARE_API_URL = ServerConfig.getGlassBaseUrl() + "api/v1/glass/share";
    String USE_API_URL = ServerConfig.getGlassBaseUrl() + "api/v1/glass/use";
    String FEEDBACK_API_URL = ServerConfig.getWebBaseUrl() + "api/v1/crawler/feedback";
    String SHARE_RELATION_URL = ServerConfig.getApiBaseUrl() + "api/v1/share/relation";
    String PLAY_ERROR_REPORT_URL = ServerConfig.getWebBaseUrl() + "api/v1/crawler/playerror";

    /**
     * Resolves the application through AppState on first use, so the application must be set by
     * then; the File only names the directory and does not create it.
     */
    File THUMBNAIL_DIR = new File(AppState.getInstance().getApplication().getFilesDir(), "thumbnail");
}
