/*
 * Holds the app's shared constants: API endpoints, local file names and directories, cache sizes,
 * and numeric codes for statuses, page items, format types and events. Interface fields are
 * implicitly public static final and are set once, when Const is first initialized. Because of
 * that, SupplyIdController.getApiDomain() and MyApplication.getContext() must already work at that
 * moment, and the API domain in these URLs does not change afterwards.
 */
package com.baidu.vrbrowser;

import java.io.File;

public interface Const {
    String apiDomain = "https://api.example/";
    String apiDomainForVideoTest = "http://qa.example:8829/";
    String apiDomainForVideoPreview = "http://qa.example:8839/";

    /**
     * The domain is captured when Const is initialized, so a later change in the domain returned
     * by SupplyIdController does not reach these strings.
     */
    String appListInfoDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/app";
    String appStoreInfo = "appStore.json";
    String uaCloudFile = "uaCloud.json";
    String videoInfo = "video.json";
    String USER_AGENT = "vrbrowser";
    String videoListInfoDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie";
    /**
     * Ends with an open tags parameter. Callers append the tag value.
     */
    String VideoListInfoWithTagDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie/?tags=";
    String videoPanoramicDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie?clientPageType=TAB_VR";
    String videoVideoDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/movie?clientPageType=TAB_3D";
    String querySuggestDownloadUrl = SupplyIdController.getApiDomain() + "api/v1/query?clientPageType=SEARCH";
    /**
     * Builds on querySuggestDownloadUrl, which already has a query string, so the keyword is added
     * with an ampersand and callers append the keyword.
     */
    String queryKeyWordUrl = querySuggestDownloadUrl + "&kw=";
    String xbaseConfigFile = "xbaseConfig.json";
    /**
     * Only File objects are created here. Nothing in this interface creates the directories on
     * disk.
     */
    File videoSaveDir = new File(MyApplication.getContext().getFilesDir(), "video");
    File apkSaveDir = new File(MyApplication.getContext().getFilesDir(), "app");
    File thumbnailSaveDir = new File(MyApplication.getContext().getFilesDir(), "thumbnail");
    File commonDir = new File(MyApplication.getContext().getFilesDir(), "common");
    /**
     * Derived from commonDir, so commonDir must stay declared above this line for its value to be
     * set when this line runs.
     */
    String jsCloudFile = Const.commonDir.getAbsolutePath() + "/jsCloud.data";
    String xbaseConfigFilePath = Const.commonDir.getAbsolutePath() + "/xbaseConfig.json";

    String DB_NAME = "DataInfo";
    /**
     * Type codes that tell the two kinds of downloaded item apart.
     */
    int VIDEO = 0;
    int APP = 1;

    int PACKAGE_ADDED = 0;
    int PACKAGE_REMOVED = 1;

    String HTTP_DISK_CACHE_DIR_NAME = "vrbrowser";
    /**
     * 50 × 1024 × 1024 = 52,428,800 bytes for the HTTP disk cache. The memory cache below is 2 ×
     * 1024 × 1024 = 2,097,152 bytes.
     */
    int HTTP_DISK_CACHE_SIZE = 1024 * 1024 * 50; //50M
    int HTTP_MEMORY_CACHE_SIZE = 1024 * 1024 * 2; //2M

    /**
     * These endpoints differ only in the channel number, 1 to 5.
     */
    String home_hot_sites_url = SupplyIdController.getApiDomain() + "api/v1/channel/1";
    String home_hot_videos_url = SupplyIdController.getApiDomain() + "api/v1/channel/2";
    String home_hot_apps_url = SupplyIdController.getApiDomain() + "api/v1/channel/3";
    String home_image_sites_url = SupplyIdController.getApiDomain() + "api/v1/channel/4";
    String hot_search_word_url = SupplyIdController.getApiDomain() + "api/v1/channel/5";
    String hmd_names_url = SupplyIdController.getApiDomain() + "api/v1/hmd/names";
    /**
     * Ends with an open name parameter. Callers append the value, and likewise for the phone model
     * in screen_size.
     */
    String hmd_info_url = SupplyIdController.getApiDomain() + "api/v1/hmd?name=";
    String screen_size=SupplyIdController.getApiDomain()+"api/v1/phone?model=";

    String homeHotSites = "homeHotSites.json";
    String homeApps = "homeApps.json";
    String homeVideos = "homeVideos.json";
    String homeImageSites = "homeImageSites.json";
    String homeTopicList = "homeTopicList.json";

    /**
     * A JSON array of site entries. Each entry has id, iconUrl, iconUrlTd, name, siteUrl and ua,
     * and an empty ua string leaves that entry without a special user agent.
     */
    String hotSiteJson = "[{\n" +
            "\t\t\t\"id\" : 41,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/1986870345.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/332156433.jpg\",\n" +
            "\t\t\t\"name\" : \"腾讯视频\",\n" +
            "\t\t\t\"siteUrl\" : \"http://m.v.qq.com/\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 42,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/841572418.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/583998359.jpg\",\n" +
            "\t\t\t\"name\" : \"优酷\",\n" +
            "\t\t\t\"siteUrl\" : \"http://www.youku.com/\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 43,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/1517588446.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/458253983.jpg\",\n" +
            "\t\t\t\"name\" : \"bilibili\",\n" +
            "\t\t\t\"siteUrl\" : \"http://www.bilibili.com/mobile/index.html\",\n" +
            "\t\t\t\"ua\" : \"Mozilla/5.0 (iPhone; CPU iPhone OS 9_1 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Crosswalk/16.45.421.19 Mobile/13B143 Safari/601.1\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 44,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/655483303.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/1446271939.jpg\",\n" +
            "\t\t\t\"name\" : \"搜狐视频\",\n" +
            "\t\t\t\"siteUrl\" : \"http://m.tv.sohu.com/\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 30,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/vrribao.png\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/248426122.jpg\",\n" +
            "\t\t\t\"name\" : \"VR日报\",\n" +
            "\t\t\t\"siteUrl\" : \"http://www.vrrb.cn/\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 46,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/2137584024.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/904045746.jpg\",\n" +
            "\t\t\t\"name\" : \"720云\",\n" +
            "\t\t\t\"siteUrl\" : \"http://720yun.com/video\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 47,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/1280155702.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/1961832179.jpg\",\n" +
            "\t\t\t\"name\" : \"悦游网\",\n" +
            "\t\t\t\"siteUrl\" : \"http://vr.cntraveler.com.cn/vr/list\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 48,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/858100404.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/1584500846.jpg\",\n" +
            "\t\t\t\"name\" : \"得图网\",\n" +
            "\t\t\t\"siteUrl\" : \"http://www.detu.com/channel/index/13\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 49,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/1623046305.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/613068012.jpg\",\n" +
            "\t\t\t\"name\" : \"百度百科\",\n" +
            "\t\t\t\"siteUrl\" : \"http://baike.baidu.com/cms/s/museum/static/flash/tour.html\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}, {\n" +
            "\t\t\t\"id\" : 50,\n" +
            "\t\t\t\"iconUrl\" : \"http://cdn.example/heicha/site/11333211212/467228613.jpg\",\n" +
            "\t\t\t\"iconUrlTd\" : \"http://cdn.example/heicha/site/11333211212/1686507869.jpg\",\n" +
            "\t\t\t\"name\" : \"百度vr\",\n" +
            "\t\t\t\"siteUrl\" : \"http://ivr.baidu.com/\",\n" +
            "\t\t\t\"ua\" : \"\"\n" +
            "\t\t}\n" +
            "\t]";

    int setting3DSceneDistance = 0;

    /**************** tabs *************************/
    String videoTabPanoramic = "全景";
    String videoTabVideo = "视频";

    // app status
    short APPSTATUS_DEFAULT = 0;
    short APPSTATUS_DOWNLOADING = 1;
    short APPSTATUS_DOWNLOADCOMPLETE = 2;
    short APPSTATUS_INSTALLED = 3;
    short APPSTATUS_PAUSE = 4;
    short APPSTATUS_WAITING = 5;
    short APPSTATUS_ERROR = 6;

    //video status
    short VIDEOSTATUS_DEFAULT = 0;
    short VIDEOSTATUS_DOWNLOADING = 1;
    short VIDEOSTATUS_DOWNLOADCOMPLETE = 2;
    short VIDEOSTATUS_PAUSE = 3;
    short VIDEOSTATUS_WAITING = 4;
    short VIDEOSTATUS_ERROR = 5;

    // app store tabs
    String appTabRecommend = "推荐";
    String appTabInstalled = "已下载";
    String cloudXBaseConfigKey = "XBaseCloudConfig";
    /**
     * Host string without a port. The port is kept separately in hlsLocalPort.
     */
    String hlsLocalPath = "http://127.0.0.1";
    int hlsLocalPort = 8081;

    // mine fragment item
    short MINE_PAGE_ITEM_LOCAL_VIDEOS = 0;//本地视频
    short MINE_PAGE_ITEM_CACHE_OFFLINE = 1;//缓存以及离线下载
    short MINE_PAGE_ITEM_GLASS=1;
    short MINE_PAGE_ITEM_PHONE_SETTING=2;
    short MINE_PAGE_ITEM_CACHE_OFFLINE_IN_WIFI = 0;
    short MINE_PAGE_ITEM_ABOUT_US=3;
    short MINE_PAGE_ITEM_FEEDBACK = 4;//意见反馈
    short MINE_PAGE_ITEM_CHECK_UPDATE = 5;//检查更新

    String forumUrl = "http://tieba.baidu.com/f?kw=vr%E6%B5%8F%E8%A7%88%E5%99%A8&ie=utf-8";

    /**************** process name *********************/
    String mainProcessName = "com.baidu.vrbrowser";
    String unityProcessName = "com.baidu.vrbrowser.unity";
    String homeTopicContentList="homeTopicContentList";

    // format type
    short ftDefault = 0;
    short ftHigh = 1;
    short ftLow = 2;
    short ftSuper = 3;

    /*************** thread pool size ************************/
    int networkThreadPoolSize = 4;

    /*************** 简单下载管理器,允许并行的最多下载任务数 ************************/
    int maxFileDownloadTaskNum = 3;

    // startActivityForResult code
    public int startActivityRequestCodeFor3D = 0;
    public int startActivityRequestCodeForSwitchGuide = 1;

    // network event command code
    int cmdNetworkConnectionFailed = 0;
    int cmdNetworkSwitchToTelNet = 1;
    int cmdNetworkConnectionRestored = 2;
}
